// Stand-in for PictureSelector's image load callback: show and hide the loading state.
package com.luck.picture.lib.listener;

public interface ImageCompleteCallback {

    void onShowLoading();

    void onHideLoading();
}
