/*
 * Describes ShareActivity's screen setup as a ContentView annotation instance built in code. It
 * selects the activity_share layout and the share_activity_name title, with overlay and appbar
 * both enabled. One shared instance is created per secretary and returned on every getContentView
 * call.
 */
package com.fenvolin.weishop.share.screenshot.core;

import com.fenvolin.lib.butterfork.BaseSecretary;
import com.fenvolin.lib.butterfork.annotation.ContentView;
import com.fenvolin.weishop.library.base.R;

import java.lang.annotation.Annotation;

public class ShareActivity_Secretary<T extends ShareActivity> extends BaseSecretary<T> {

    private final ContentView contentView = new ContentView() {
        @Override
        public Class<? extends Annotation> annotationType() {
            // Reporting ContentView.class lets this object pass as a ContentView annotation
            // wherever its annotationType is checked.
            return ContentView.class;
        }

        @Override
        public int value() {
            return R.layout.activity_share;
        }

        @Override
        public int title() {
            return R.string.share_activity_name;
        }

        @Override
        public boolean overlay() {
            return true;
        }

        @Override
        public boolean appbar() {
            return true;
        }
    };

    @Override
    public ContentView getContentView() {
        return contentView;
    }
}
