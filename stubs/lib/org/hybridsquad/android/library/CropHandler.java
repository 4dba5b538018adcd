/*
 * Stand-in for the photo-crop library's handler interface (nothing serves the crop library).
 * Behaviour: CropHelper.handleResult(...) reports each camera / gallery / crop result through
 * these callbacks and starts its follow-up intents through handleIntent.
 */
package org.hybridsquad.android.library;

import android.content.Intent;
import android.net.Uri;

/**
 * Implemented by the screen that picks a photo.
 */
public interface CropHandler {

    /** The (cropped) photo is ready in the file of this uri. */
    void onPhotoCropped(Uri uri);

    /** The compressed copy of the photo is ready (only when CropParams.compress is set). */
    void onCompressed(Uri uri);

    void onCancel();

    void onFailed(String message);

    /** Starts the follow-up intent (the crop step) so its result comes back to handleResult. */
    void handleIntent(Intent intent, int requestCode);

    CropParams getCropParams();
}
