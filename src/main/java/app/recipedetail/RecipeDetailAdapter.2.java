package app.recipedetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Recipe;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import state.ImageState;

/**
 * This adapter also builds and saves the recipe PDF, shares the recipe and opens the ingredient
 * and watch dialogs. Item count comes from collectionTitles.
 */
public class RecipeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    final Recipe recipe;
    private final static Pattern QUOTE_PATTERN = Pattern.compile("'", Pattern.LITERAL);

    final ArrayList<String> collectionTitles;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    DisplayImageOptions imageOptionsPlain;
    boolean flagged;

    Activity activity;

    ImageState navController;
    View headerView;

    boolean categoriesShown;

    private static PdfDocument createRecipePdf(String recipeName, String duration, String serves, String url,
                                               Bitmap imageBitmap, ArrayList<String> ingredient, ArrayList<String> directions, Context context) {
        // Below API 23 this returns null, and callers must handle that. savePdf also returns false
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // drawText needs non-null text, so a null or "-" value becomes a single space.
            if (serves == null || serves.equals("-")) {
                serves = " ";
            }
            if (duration == null || duration.equals("-")) {
                duration = " ";
            }
            PrintAttributes attributes = new PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setResolution(new PrintAttributes.Resolution("ExampleCo", "print", 300, 300))
                    .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();

            PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context, attributes);
            // Integer division truncates the size before scaling. ISO_A4 is 8270 x 11690 mils, so
            // the page comes out 8 x 72 = 576 by 11 x 72 = 792 points. That is smaller than true
            // A4, and every fixed coordinate below must stay inside 576 x 792.
            int heightInPoints = attributes.getMediaSize().getHeightMils() / 1000 * 72;
            int widthInPoints = attributes.getMediaSize().getWidthMils() / 1000 * 72;
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(widthInPoints, heightInPoints, 1).create();
            PdfDocument.Page page = pdfDocument.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            int y = 80;
            if (imageBitmap != null) {
                int width = imageBitmap.getWidth();
                int height = imageBitmap.getHeight();
                Bitmap dstBmp;
                // This crops the centre square. For example, an 800x600 image gives x offset 400 -
                // 300 = 100 and a 600x600 square. A portrait image is cropped the same way on y.
                if (width >= height) {
                    dstBmp = Bitmap.createBitmap(
                            imageBitmap,
                            imageBitmap.getWidth() / 2 - imageBitmap.getHeight() / 2,
                            0,
                            imageBitmap.getHeight(),
                            imageBitmap.getHeight()
                    );
                } else {
                    dstBmp = Bitmap.createBitmap(
                            imageBitmap,
                            0,
                            imageBitmap.getHeight() / 2 - imageBitmap.getWidth() / 2,
                            imageBitmap.getWidth(),
                            imageBitmap.getWidth()
                    );
                }
                Rect rect = new Rect(50, 0, 800, 400);
                // This replaces the bounds set on the line above. The square crop is drawn into a
                // 450x340 box at (50,20).
                rect.set(50, 20, 500, 360);
                canvas.drawBitmap(dstBmp, null, rect, paint);
                y = 280;
            }


            paint.setTextSize(18f);
            canvas.drawText(recipeName, 50, y, paint);
            paint.setTextSize(14f);
            canvas.drawText("Duration - ", 50, y + 40, paint);
            paint.setTextSize(14f);
            canvas.drawText(duration, 120, y + 40, paint);
            paint.setTextSize(14f);
            canvas.drawText("Serves   - ", 50, y + 70, paint);
            paint.setTextSize(12f);
            canvas.drawText(serves, 120, y + 70, paint);
            paint.setTextSize(16f);
            canvas.drawText("Ingredients required", 50, y + 110, paint);

            List<String> combinedHeadings = new ArrayList<>();
            combinedHeadings.addAll(ingredient);

            combinedHeadings.add("Directions for Preparation");

            combinedHeadings.addAll(directions);

            y = y + 120;
            for (int i = 0; i < combinedHeadings.size(); i++) {
                try {
                    // The "Directions for Preparation" entry never starts a new page itself; only
                    // the entries around it do.
                    if (!combinedHeadings.get(i).equals("Directions for Preparation"))
                    {
                        // start a new page when the current one is nearly full
                        if (y > 690 || y > 635 && combinedHeadings.size() == i + 1) {
                            pdfDocument.finishPage(page);
                            page = pdfDocument.startPage(pageInfo);
                            canvas = page.getCanvas();
                            y = 30;
                        }
                    }
                } catch (Exception e) {
                }

                try {
                    if (combinedHeadings.get(i).equals("Directions for Preparation")) {
                        paint.setTextSize(16f);
                        // There are 44 points of space above the heading and 10 below it, before
                        // the next entry adds its own 28.
                        y = y + 44;
                        canvas.drawText("Directions for Preparation", 50, y, paint);
                        y = y + 10;
                    } else {
                        int length = 70;
                        int prevLength = 0;
                        if (combinedHeadings.get(i).length() > length) {

                            // wrap long lines into chunks of 70 characters
                            int numPages = combinedHeadings.get(i).length() / length + 1;
                            for (int page_no = 0; page_no < numPages; page_no++) {
                                if (page_no == 0) {
                                    y = y + 28;
                                } else {
                                    y = y + 20;
                                }
                                String displayStr = "";

                                // finalPage is page_no + 1, and the next line undoes the increment
                                // so the loop counter is unchanged.
                                int finalPage = ++page_no;
                                page_no = page_no - 1;
                                if (finalPage == numPages) {

                                    try {
                                        displayStr = combinedHeadings.get(i).substring(prevLength);
                                    } catch (Exception e) {
                                        break;
                                    }
                                } else {
                                    try {
                                        displayStr = combinedHeadings.get(i).substring(prevLength, length);

                                        // Every chunk except the last gets a trailing hyphen to
                                        // mark the break.
                                        displayStr = displayStr + "-";
                                    } catch (Exception e) {
                                        break;
                                    }
                                }
                                try {
                                    paint.setTextSize(14f);
                                    canvas.drawText(displayStr, 50, y, paint);
                                } catch (Exception e) {
                                    break;
                                }
                                prevLength = length;
                                length = length + 70;
                            }

                        } else {
                            y = y + 28;

                            paint.setTextSize(14f);
                            canvas.drawText(combinedHeadings.get(i), 50, y, paint);


                        }
                    }
                } catch (Exception e) {
                }
            }
            paint.setTextSize(14f);
            canvas.drawText(url, 155, 770, paint);
            try {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        com.foodsearchx.R.mipmap.ic_launcher);
                Rect rect1 = new Rect(260, 690, 320, 750);
                canvas.drawBitmap(icon, null, rect1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdfDocument.finishPage(page);
            return pdfDocument;
        } else {
            return null;
        }
    }


    public boolean savePdf(String nameOfFile, PdfDocument pdfDocument) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Log.d("RecipeRecyclerAdapter", "saving to disc");
                // The file goes in the app's own external Downloads directory as
                // "<nameOfFile>.pdf", and an existing file of that name is overwritten.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), nameOfFile + ".pdf");
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                pdfDocument.writeTo(fileOutputStream);
                // The document is closed only after a successful write; if writing fails, it stays
                // open.
                pdfDocument.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public void shareRecipe() {

        try {
            Resources resources = context.getResources();
            String webURL = "http://recipebox.example/recipe/" + recipe.getShortCode();
            String shareText = recipe.getRecipeName() + " \n" + context.getString(tasty.egg.recipes.offline.R.string.share_recipe_message) + " " + context.getString(com.foodsearchx.R.string.app_name) + " \n" + webURL + " \n #recipebox";
            // For English, this replaces the generic share text with a shorter message.
            if (BaseValues.selected_language.equals("en")) {
                shareText = "Enjoy '" + recipe.getRecipeName() + "' from " + context.getString(com.foodsearchx.R.string.app_name) + ".  #recipebox \n" + webURL;
            }
            String shareSub = recipe.getRecipeName() + " " + context.getString(com.foodsearchx.R.string.app_name) + " #recipebox";
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final PackageManager packageManager = context.getPackageManager();
            // This lists every activity that accepts plain-text ACTION_SEND. The app then builds
            // one explicit intent per activity, so each can get its own type and extras.
            List<ResolveInfo> resolvedInfoList = packageManager.queryIntentActivities(intent, 0);
            List<LabeledIntent> intentList = new ArrayList<>();
            try {
                DiskCacheUtils.findInCache(recipe.getImgUrl(), imageLoader.getDiscCache());
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < resolvedInfoList.size(); i++) {
                ResolveInfo resolveInfo = resolvedInfoList.get(i);
                String packageName = resolveInfo.activityInfo.packageName;
                // Any package whose name contains "garrivia", "translate" or "nfc" is left out of
                // the chooser.
                if (!packageName.contains("garrivia") && !packageName.contains("translate") && !packageName.contains("nfc")) {
                    Intent intent1 = new Intent();
                    intent1.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent1.setAction(Intent.ACTION_SEND);


                    if (packageName.contains("facebook") || packageName.contains("twitter")) {
                        intent1.setType("text/plain");
                        intent1.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else if (packageName.contains("android.apps.inbox") || packageName.contains("android.gm")) {
                        intent1.setAction(Intent.ACTION_SEND);
                        intent1.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent1.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                        intent1.setType("message/rfc822");
                    } else {
                        try {
                            intent1.setType("text/plain");

                        } catch (Exception e) {
                            intent1.setType("text/plain");

                            e.printStackTrace();
                        }
                        intent1.putExtra(Intent.EXTRA_TEXT, shareText);
                    }

                    if (packageName.contains("bluetooth")) {
                        intentList.add(0, new LabeledIntent(intent1, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    } else if (intentList.size() > 0 && (packageName.contains("messaging") || packageName.contains("whatsapp") || packageName.contains("android.talk") || packageName.contains("com.facebook.orca") || packageName.contains("telegram.messenger") || packageName.contains("com.bsb.hike") || packageName.contains("viber.voip") || packageName.contains("com.tencent.mm") || packageName.contains("line.android") || packageName.contains(".android.talk"))) {
                        intentList.add(1, new LabeledIntent(intent1, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    } else {
                        intentList.add(new LabeledIntent(intent1, packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon));
                    }
                }
            }

            // The first intent becomes the chooser's main target, and the rest become extra
            // entries. If no app survives the filter, remove(0) throws, the outer catch logs it,
            // and no chooser is shown.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), resources.getString(tasty.egg.recipes.offline.R.string.share_Recipe));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new LabeledIntent[intentList.size()]));
            context.startActivity(chooserIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showIngredients() {
        try {
            Dialog dialog = new Dialog(context);
            try {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.setCancelable(true);
            dialog.setContentView(tasty.egg.recipes.offline.R.layout.converter_chooser_list);
            try {
                TextView catHeading = (TextView) dialog.findViewById(tasty.egg.recipes.offline.R.id.catHeading);

            } catch (Exception e) {
                e.printStackTrace();
            }
            ListView listView = (ListView) dialog.findViewById(tasty.egg.recipes.offline.R.id.listView_ingredients);
            // The dialog gets the recipe's ingredient list, its size and the dialog itself.
            IngredientListAdapter credentialAdapter = new IngredientListAdapter(context, 1, recipe.getIngredientsArrayList(), recipe.getIngredientsArrayList().size(), dialog);
            listView.setAdapter(credentialAdapter);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWatchPrompt() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(context.getString(tasty.egg.recipes.offline.R.string.open_on_watch));
            alertDialog.setMessage(context.getString(tasty.egg.recipes.offline.R.string.watch_tutorial));
            alertDialog.setPositiveButton(tasty.egg.recipes.offline.R.string.continueButton,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The flag is saved before the permission check, so the prompt is
                                // marked seen even when nothing is sent to the watch.
                                BaseValues.prefs.edit().putBoolean("firstWearNotification", false).apply();
                                BaseValues.firstWearNotification=false;
                                // Sending needs the POST_NOTIFICATIONS permission and
                                // "push_toggle" in the package-named preferences, and that toggle
                                // counts as on when it has never been set.
                                if ((ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) && (context.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).getBoolean("push_toggle", true)))
                                    shareToWatch();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Setting Negative "Cancel" Button
            alertDialog.setNegativeButton(tasty.egg.recipes.offline.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            alertDialog.setIcon(tasty.egg.recipes.offline.R.drawable.watch);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return collectionTitles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so views are recycled only between rows at the
        // same position.
        return position;
    }
}
