/*
 * Callback contract whose one method receives the ImageSwitcher that switched.
 */
package net.bravilix.witness.ui.views;

/**
 * 当图片切换时触发
 */
public interface ImageSwitchListener {

	void onImageSwitch(ImageSwitcher switcher);

}
