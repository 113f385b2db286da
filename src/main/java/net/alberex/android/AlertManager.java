/*
 * Shows a service notification as a custom alert dialog. showDialogue builds the dialog with a
 * button that opens the notification's destination URL and a dismiss button, and inflates
 * alert_view into it. It then loads the notification image with the Universal Image Loader. The
 * dialog is shown only from the loader callbacks, after which setDialogData fills in the banner,
 * title and message; on failure or cancellation a 1×1 placeholder bitmap stands in for the banner.
 * updateDialogLayout runs on show and again after the data is set: it stretches a real banner to
 * the dialog width, keeping its aspect ratio, and leaves the 1-pixel-tall placeholder alone.
 */
package net.alberex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.alberex.android.model.ServiceNotification;

public class AlertManager {

    /**
     * The dialog is created here but not shown. Showing waits until the image load ends in
     * success, failure or cancellation, and is skipped if by then the activity is finishing or
     * changing configuration.
     */
    public static void showDialogue(final Activity activity, final ServiceNotification offer)
    {

        final Context context = activity;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setPositiveButton(R.string.button_service_notification_goto_full_message,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // The destination URL is parsed as given, and ACTION_VIEW lets the system pick
                    // the app that handles it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getDestinationURL()));
                    activity.startActivity(browserIntent);

                }
            }).setNegativeButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        final AlertDialog dialog = alertDialogBuilder.create();

        View eventView = activity.getLayoutInflater().inflate(R.layout.alert_view,null);
        dialog.setView(eventView);
        activity.getWindow();

        // A window feature has to be requested before the dialog is first shown, which is why this
        // sits right after creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface arg0) {

                // Runs on every show, and setDialogData calls it again once the banner bitmap has
                // been replaced.
                updateDialogLayout(dialog);
            }

        });


        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        // Every call runs init on the singleton loader with a default configuration built from
        // this context.
        imageLoader.init(config);
        imageLoader.loadImage(offer.getImageURL(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // show() must come before setDialogData: the dialog installs its content,
                // including the inflated alert_view, only on first show, so findViewById would
                // return null views before that. An activity that is finishing, or torn down for a
                // rotation, shows nothing.
                if (activity.isFinishing() || activity.isChangingConfigurations()) return;
                dialog.show();
                setDialogData(dialog, loadedImage, offer.getTitle(), offer.getMessage());
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (activity.isFinishing() || activity.isChangingConfigurations()) return;
                dialog.show();

                Bitmap dummyBitmap = getDummyBitmap();
                setDialogData(dialog, dummyBitmap, offer.getTitle(), offer.getMessage());
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (activity.isFinishing() || activity.isChangingConfigurations()) return;
                dialog.show();

                Bitmap dummyBitmap = getDummyBitmap();
                setDialogData(dialog, dummyBitmap, offer.getTitle(), offer.getMessage());
            }
        });
    }

    /**
     * Builds the placeholder banner as a 1×1 ARGB_8888 bitmap; its height of 1 is what
     * updateDialogLayout checks to skip resizing.
     */
    public static Bitmap getDummyBitmap()
    {
        int w =1,h=1;
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        Bitmap dummyBitmap = Bitmap.createBitmap(w, h, conf); // this creates a MUTABLE bitmap
        return dummyBitmap;
    }


    /**
     * The dialog must already have been shown, so that its content views exist. A null banner
     * leaves the ImageView's current drawable in place. The layout is recomputed before the title
     * and message are set.
     */
    public static void setDialogData(AlertDialog dialog, Bitmap banner,String title,String message)
    {
        //update image
        ImageView image = (ImageView) dialog.findViewById(R.id.bannerImage);

        if (banner!= null)
            image.setImageBitmap(banner);

        updateDialogLayout(dialog);

        //update title
        TextView titleLabel = (TextView) dialog.findViewById(R.id.titleLabel);
        titleLabel.setText(title);


        //update title message
        TextView messageLabel = (TextView) dialog.findViewById(R.id.messageLabel);
        messageLabel.setText(message);
    }

    public static void updateDialogLayout(AlertDialog dialog)
    {
        ImageView imageView = (ImageView) dialog.findViewById(R.id.bannerImage);
        // Expects the ImageView to hold a BitmapDrawable, because the bitmap's own pixel size
        // drives the scaling below.
        Bitmap image = ((BitmapDrawable)imageView.getDrawable()).getBitmap();


        if (image.getHeight() != 1) { //not just a dummy image in the imageview

            // Scale the image to the dialog width, keeping its aspect ratio
            LinearLayout root = (LinearLayout) dialog.findViewById(R.id.alertRoot);
            int parentWidthPx = root.getWidth();
            // The height follows the image's aspect ratio at the root's width. For example, a
            // 600×200 bitmap in a 900 px wide root gives (200/600)·900 = 300 px.
            int parentHeightPx = (int) (((float) image.getHeight() / image.getWidth()) * parentWidthPx);

            imageView.getLayoutParams().width = parentWidthPx;
            imageView.getLayoutParams().height = parentHeightPx;
            imageView.requestLayout();
        }
    }
}
