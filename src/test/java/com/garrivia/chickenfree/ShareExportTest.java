/*
 * Tests the recipe screen's share, send-to-watch, print and save-as-PDF, and converter actions.
 * Three Robolectric shadows registered through @Config make PDF output possible.
 * PdfDocumentNatives returns nonzero handles and writes a short header, PdfPage records the
 * baseline of every text drawn on a page before the real finish runs, and PrintSpooler keeps each
 * print job's adapter under its name. Their static collections are shared across tests, so the
 * @Before method empties them first. The PDF flows go through trial dialogs, whose trialLeftPrint
 * count in preferences drops by one for each use.
 */
package com.garrivia.chickenfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chickenfree.OtherFragments.WebViewFragment;
import com.garrivia.chickenfree.SqliteClasses.DB_Sqlite_Operations;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Share, send to watch, print / save as PDF with the trial gate, converter. */
@Config(shadows = {ShareExportTest.PdfDocumentNatives.class, ShareExportTest.PdfPage.class, ShareExportTest.PrintSpooler.class})
public class ShareExportTest extends AppTestBase {

    /**
     * Stand-in for the native PDF writer: Robolectric has PdfDocument's natives in neither graphics mode (they
     * return 0, so startPage throws "document is closed!"). Pages draw on a raster canvas; the file gets a header.
     */
    @Implements(PdfDocument.class)
    public static class PdfDocumentNatives {
        @Implementation
        protected long nativeCreateDocument() {
            // Any nonzero handle gets past the document's closed check; these natives never read
            // the value.
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            // Each page gets a raster canvas handle from Canvas's own native, so the text drawn on
            // the page goes to a canvas that Robolectric shadows.
            return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
            // Only a header is written, whatever the pages hold. That is enough for the tests,
            // which check that the file is non-empty and that the print output equals it byte for
            // byte.
            out.write("%PDF-1.4\n".getBytes());
        }
    }

    /** Keeps the baseline of each text drawn on a PDF page (the legacy canvas records them) as the page is finished. */
    @Implements(PdfDocument.Page.class)
    public static class PdfPage {
        /**
         * Static and shared by all pages and tests; noPrintJobs clears it.
         */
        static final List<Float> baselines = new ArrayList<>();
        @RealObject
        PdfDocument.Page page;

        @Implementation
        protected void finish() {
            // The text events are read before the real finish runs, because that call releases the
            // page's canvas.
            ShadowLegacyCanvas canvas = Shadow.extract(page.getCanvas());
            for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                baselines.add(canvas.getDrawnTextEvent(i).y);
            }
            // reflector with @Direct calls the real finish and bypasses this shadow, so the call
            // does not recurse.
            reflector(Finish.class, page).finish();
        }

        @ForType(PdfDocument.Page.class)
        interface Finish {
            @Direct
            void finish();
        }
    }

    /** Stand-in for the print spooler, which Robolectric does not have: it keeps each job's document. */
    @Implements(PrintManager.class)
    public static class PrintSpooler {
        /**
         * LinkedHashMap keeps jobs in the order they were printed; a job with the same name
         * replaces the earlier one.
         */
        static final Map<String, PrintDocumentAdapter> jobs = new LinkedHashMap<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
            jobs.put(name, document);
            // No PrintJob is returned, so tests work only with the adapter kept in jobs.
            return null;
        }
    }

    @Before
    public void noPrintJobs() {
        PrintSpooler.jobs.clear();
        PdfPage.baselines.clear();
    }

    /** Taps a two-step button of the recipe screen and lets its fade end, as a user's tap does. */
    private void press(RecyclerView rows, String label) {
        tap(withText(rows, label));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // idle runs the pending main-looper tasks, so the button's listener and anything it posts
        // have run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain-text share target on the device. */
    private ComponentName shareApp(String packageName) throws Exception {
        // Registers an activity with a SEND filter for text/plain, so the app's query for share
        // targets finds it.
        ComponentName sendActivity = new ComponentName(packageName, packageName + ".Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sendActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sendActivity, filter);
        return sendActivity;
    }

    /** Both share buttons open a chooser of the share apps (the app's own family left out) with the recipe. */
    @Test
    public void shareOpensChooserWithRecipeText() throws Exception {
        ComponentName chat = shareApp("com.example.chat");
        // The second target shares the app's own package prefix, so only the chat target is
        // expected in the chooser.
        shareApp("com.garrivia.notes");
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        press(rows, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps one intent aimed at the remaining target and carries an empty list of
        // extra initial intents.
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(chat, target.getComponent());
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("'Tomato Soup'"));
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("/recipe/r3"));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        // The second share button also opens a chooser; only its action is checked.
        tap(withText(rows, "Share recipe"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private Notification watchNotification() {
        // Reads the notification posted under id 1, or null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** First use shows the tutorial; Continue clears the flag and posts one page per step plus a share page. */
    @Test
    public void watchAsksOnceThenPostsStepPages() {
        // Both the notification permission and push_toggle set to true are needed, as
        // watchNeedsPermissionAndPushToggle shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("push_toggle", true).commit();
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        press(rows, "Send to watch");
        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open on your watch", shadowOf(tutorial).getTitle().toString());
        click(tutorial, DialogInterface.BUTTON_POSITIVE);
        // Continue stores firstWearNotification as false, so the later press shows no dialog.
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getBoolean("firstWearNotification", true));
        List<Notification> pages = new NotificationCompat.WearableExtender(watchNotification()).getPages();
        // Tomato Soup has four steps: four step pages plus the share page make five, and page
        // index 3 holds step 4.
        assertEquals(5, pages.size());
        assertEquals("Step 1 of 4", pages.get(0).extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("Blend until smooth and season with salt.", pages.get(3).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("share", pages.get(4).actions[0].title.toString());
        // reset clears the recorded latest dialog, so a null afterwards proves that no new dialog
        // opened.
        ShadowAlertDialog.reset();
        press(rows, "Send to watch");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Nothing goes to the watch without the notification permission, nor with push_toggle off. */
    @Test
    public void watchNeedsPermissionAndPushToggle() {
        // Neither the permission nor push_toggle is set here; the tutorial still shows, but
        // Continue posts nothing.
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        press(rows, "Send to watch");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(watchNotification());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Next the permission is granted but push_toggle is off: still nothing is posted.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("push_toggle", false).commit();
        press(rows, "Send to watch");
        assertNull(watchNotification());
    }

    /** Download PDF, then Try in the trial dialog, which tells the trials left; it waits for the open offer. */
    private void saveAsPdf(RecyclerView rows, String trialsLeft) {
        press(rows, "Print or save as PDF");
        // The negative button of the first dialog is Download PDF; the positive one is Print,
        // which the PDF test's second pass uses.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        // The message starts with the trials left before this use: 3 on first use, then 2.
        assertTrue(shadowOf(trial).getMessage().toString().startsWith("You have " + trialsLeft + " "));
        click(trial, DialogInterface.BUTTON_POSITIVE);
        // The open offer is an androidx AlertDialog, unlike the framework dialogs before it, so
        // its type marks the end of the asynchronous save.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    /** Save as PDF and print within the trial: the file in Downloads, the open offer, the print job, one trial each. */
    @Test
    public void pdfSavedWithinTrialOpensAndPrints() throws Exception {
        // The write permission lets the save go ahead. The file lands in the app's external
        // Downloads directory, named after the recipe.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        saveAsPdf(rows, "3");
        File pdf = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Tomato Soup.pdf");
        assertTrue(pdf.length() > 0);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is offered through the authority made of the package name plus .provider.
        assertEquals(app.getPackageName() + ".provider", view.getData().getAuthority());
        assertEquals("Tomato Soup.pdf", view.getData().getLastPathSegment());

        // The second pass picks Print, and the trial message now reads 2.
        press(rows, "Print or save as PDF");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(trial).getMessage().toString().startsWith("You have 2 "));
        click(trial, DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !PrintSpooler.jobs.isEmpty());
        // The job is named "Recipes " followed by the recipe name.
        PrintDocumentAdapter job = PrintSpooler.jobs.get("Recipes Tomato Soup");
        File printed = new File(app.getCacheDir(), "printed.pdf");
        // The job closes the stream it writes; closing the descriptor again needs java.io opened on Java 17.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY);
        job.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {});
        // The print output must equal the saved PDF byte for byte.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
        // Two uses, the save and then the print, take the count from 3 to 1.
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("trialLeftPrint", 3));

        // With the PDF gone the job reports the failure, so the print framework does not wait on it.
        assertTrue(pdf.delete());
        List<CharSequence> failures = new ArrayList<>();
        job.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY),
                new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFailed(CharSequence error) {
                        failures.add(error);
                    }
                });
        // A write that fails calls onWriteFailed exactly once.
        assertEquals(1, failures.size());
    }

    /** A long direction that starts near the foot of a page wraps onto the next page, not past the page's edge. */
    @Test
    public void pdfLongDirectionWrapsOntoNextPage() {
        // A fork of r3 with 15 ingredient lines and a direction of 100 sentences, so that the long
        // direction starts near the foot of a page.
        DB_Sqlite_Operations db = new DB_Sqlite_Operations(app);
        Recipe fork = db.getRecipeByShortCode("r3");
        fork.setShortCode("r3-fork");
        fork.setRecipeName("Long Soup");
        fork.setIngredients(String.join("\n", Collections.nCopies(15, "1 tomato")));
        fork.setDirections(String.join(" ", Collections.nCopies(100, "Stir well.")) + "\nServe hot.");
        db.insertFork(fork);
        db.close();
        start(true);
        saveAsPdf(openRecipe("Long Soup"), "3");
        // More than 25 recorded lines show the text was drawn. No baseline exceeds 792, the bottom
        // bound this test sets, so no line ran past a page.
        assertTrue(PdfPage.baselines.size() > 25);
        assertTrue(PdfPage.baselines.toString(), Collections.max(PdfPage.baselines) <= 792);
    }

    /** With no trials left Try is disabled in both trial dialogs, and Print's Try, if reached, does nothing. */
    @Test
    public void noTrialsLeftTryDoesNothing() {
        // trialLeftPrint is 0 before start. Both the Download and the Print paths then reach a
        // trial dialog whose Try button is disabled.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("trialLeftPrint", 0).commit();
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        press(rows, "Print or save as PDF");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        press(rows, "Print or save as PDF");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog trial = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(trial.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The test calls performClick on the disabled button, then checks that no PDF file exists
        // and no print job was queued.
        click(trial, DialogInterface.BUTTON_POSITIVE);
        settle();
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Tomato Soup.pdf").exists());
        assertTrue(PrintSpooler.jobs.isEmpty());
    }

    /** The converter lists the ingredients; a tap opens the converter page for that ingredient. */
    @Test
    public void converterListsIngredientsAndOpensPage() {
        start(true);
        RecyclerView rows = openRecipe("Tomato Soup");
        // Converter opens a dialog that lists the recipe's ingredients in order.
        press(rows, "Converter");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View list = dialog.findViewById(tasty.egg.recipes.offline.R.id.listView_ingredients);
        assertEquals(List.of("6 tomatoes", "1 onion", "2 cloves garlic", "2 cups vegetable stock", "1 tbsp olive oil",
                "1/2 tsp salt"), texts(list));
        tap(withText(list, "2 cloves garlic"));
        assertFalse(dialog.isShowing());
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("Converter", activity.getTitle().toString());
        WebView page = screen().requireView().findViewById(tasty.egg.recipes.offline.R.id.webView);
        // The ingredient is form-encoded into the URL, with spaces as +, and followed by the
        // recipe code.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&ing=2+cloves+garlic&code=r3&"));
    }
}
