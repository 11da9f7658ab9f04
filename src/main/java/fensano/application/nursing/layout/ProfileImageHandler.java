/*
 * Shows a circular profile photo for an entry, lets the user replace it from the gallery, and
 * stores the result under the entry id. load fetches any stored bitmap and calls showImage, which
 * shows either the placeholder or the photo and attaches the pick handler to whichever is visible.
 * The pick flow needs the host activity to forward its callbacks: handlePermissionResult starts
 * the picker after a grant, and handleActivityResult passes the returned intent to
 * applyPickedImage, which decodes, crops, rounds and saves it.
 */
package fensano.application.nursing.layout;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fensano.application.nursing.activities.ActivityRequestCode;
import fensano.application.nursing.data.DatabaseRegistry;
import fensano.application.nursing.model.EntryRecord;
import fensano.application.nursing.sync.SyncHelper;
import fensano.library.utilities.common.AppLogger;
import fensano.library.utilities.common.ViewUtils;

import java.io.IOException;

/**
 * Loads, crops and stores the profile photo. Tapping the placeholder or the
 * photo opens the gallery picker.
 */
public class ProfileImageHandler {

    private final ImageView imageView;
    private final TextView placeholderView;
    private final Activity activity;
    /**
     * Null means no photo, which is what makes showImage show the placeholder.
     */
    private Bitmap avatarBitmap = null;
    /**
     * May stay null; then a picked photo is shown but nothing is read from or written to the
     * database.
     */
    private EntryRecord entry = null;

    public ProfileImageHandler(Activity activity, EntryRecord entry,
                               TextView placeholderView, ImageView imageView) {
        this.entry = entry;
        this.imageView = imageView;
        this.placeholderView = placeholderView;
        this.activity = activity;
    }

    public void showImage() {
        if (avatarBitmap == null) {
            placeholderView.setVisibility(View.VISIBLE);
            attachPickListener(placeholderView);
        } else {
            imageView.setImageBitmap(avatarBitmap);
            placeholderView.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
            attachPickListener(imageView);
        }
    }

    private void attachPickListener(View targetView) {
        // The picker opens straight away only when the permission check returns true; a grant that
        // arrives later goes through handlePermissionResult, which opens it then.
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SyncHelper.checkAndRequestPermissions(activity, ActivityRequestCode.PermissionImage,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, ActivityRequestCode.Import.ordinal());
                }
            }
        });
    }

    /**
     * Fallback decoder that reads through a read-only descriptor from the content resolver; it
     * returns null when the data cannot be decoded, and the descriptor is closed before returning.
     */
    private Bitmap decodeUri(Uri uri) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor =
                activity.getContentResolver().openFileDescriptor(uri, "r");
        Bitmap decoded = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return decoded;
    }

    /** Resizes and rounds the picked photo, then stores it. */
    private void applyPickedImage(Intent data) {
        try {
            // A null intent clears the photo in memory so the placeholder comes back, but the
            // stored bitmap is left as it was.
            if (data == null) {
                avatarBitmap = null;
            } else {
                Uri uri = data.getData();
                Bitmap src;
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String imgDecodableString = cursor.getString(columnIndex);
                // When the media store gives no file path, the URI's own path is tried as a file
                // path instead.
                if (imgDecodableString == null && uri != null) {
                    imgDecodableString = uri.getPath();
                }
                cursor.close();
                src = imgDecodableString != null ? BitmapFactory.decodeFile(imgDecodableString) : null;
                // If decoding by path gives nothing, the content URI itself is decoded through the
                // resolver, and an IOException there counts as no image.
                if (src == null) {
                    try {
                        src = decodeUri(uri);
                    } catch (IOException ex) {
                        src = null;
                    }
                }
                if (src == null) {
                    avatarBitmap = null;
                    showImage();
                    return;
                }

                // Scale the photo so its shorter side matches the avatar size.
                int desiredSize = ViewUtils.dpToPx(80.0);
                int scaledW;
                int scaledH;
                // Multiplying before dividing keeps integer precision; if desiredSize is 200, a
                // 1200x800 photo scales to 300x200, an 800x1200 one to 200x300, and a square one
                // to 200x200.
                if (src.getWidth() > src.getHeight()) {
                    scaledW = src.getWidth() * desiredSize / src.getHeight();
                    scaledH = desiredSize;
                } else {
                    scaledW = desiredSize;
                    scaledH = src.getHeight() * desiredSize / src.getWidth();
                }
                Bitmap scaled = Bitmap.createScaledBitmap(src, scaledW, scaledH, false);

                // Crop the centre to a square, then clip it to a circle.
                Paint paint = new Paint();
                Bitmap squareBitmap = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
                Canvas squareCanvas = new Canvas(squareBitmap);
                // The negative offset is half the overflow, so with the 300x200 example the image
                // is drawn at x = -50 and its middle 200 pixels land in the square.
                if (src.getWidth() > src.getHeight()) {
                    squareCanvas.drawBitmap(scaled, -1 * (scaled.getWidth() - desiredSize) / 2, 0, paint);
                } else {
                    squareCanvas.drawBitmap(scaled, 0, -1 * (scaled.getHeight() - desiredSize) / 2, paint);
                }
                // The square is exactly desiredSize wide, so the circle of radius desiredSize/2
                // centred in it reads only square pixels, and CLAMP covers anything at the edge.
                BitmapShader shader = new BitmapShader(squareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setAntiAlias(true);
                paint.setShader(shader);
                paint.setStyle(Paint.Style.FILL);
                avatarBitmap = Bitmap.createBitmap(desiredSize, desiredSize, Bitmap.Config.ARGB_8888);
                Canvas roundCanvas = new Canvas(avatarBitmap);
                roundCanvas.drawCircle(desiredSize / 2, desiredSize / 2, desiredSize / 2, paint);

                placeholderView.setVisibility(View.GONE);
                // The bitmap is persisted only when there is an entry; otherwise it lives only in
                // this handler.
                if (entry != null) {
                    DatabaseRegistry.getInstance().getSqlDatabase().setBitmap(entry.getId(), avatarBitmap);
                }
            }
            showImage();
        } catch (Exception ex) {
            AppLogger.reportException("ProfileImageHandler", "Cannot open image", ex);
        }
    }

    public void load() {
        if (entry != null) {
            avatarBitmap = DatabaseRegistry.getInstance().getSqlDatabase().getBitmap(entry.getId());
        }
        showImage();
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The picked image is applied only when the permission check returns true.
        if (requestCode == ActivityRequestCode.Import.ordinal()) {
            if (SyncHelper.checkAndRequestPermissions(activity, ActivityRequestCode.PermissionImport,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                applyPickedImage(data);
            }
        } else if (requestCode == ActivityRequestCode.PermissionImport.ordinal()) {
            applyPickedImage(data);
        }
    }

    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ActivityRequestCode.PermissionImage.ordinal()) {
            // Only a first result of PERMISSION_GRANTED reopens the picker; a denial, or an empty
            // array as on a cancelled request, does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, ActivityRequestCode.Import.ordinal());
            }
        }
    }
}
