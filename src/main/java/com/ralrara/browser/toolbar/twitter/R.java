package com.ralrara.browser.toolbar.twitter;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int discover_header=0x7f020000;
    }
    public static final class id {
        public static final int anim_container=0x7f040002;
        public static final int header=0x7f040005;
        public static final int menubar_fbrelated_popup=0x7f040000;
        public static final int menuitem_bar=0x7f040001;
        public static final int progressBar=0x7f040004;
        public static final int scroll_container=0x7f040003;
    }
    public static final class layout {
        public static final int menubar_discover_view=0x7f030000;
    }
}
