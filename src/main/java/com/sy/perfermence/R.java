package com.sy.perfermence;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int utils_toast_bg = 2131099882;
    }

    public static final class id {
        private id() {}

        public static final int utvBottomIconView = 2131165588;
        public static final int utvLeftIconView = 2131165589;
        public static final int utvRightIconView = 2131165590;
        public static final int utvTopIconView = 2131165591;
    }

    public static final class layout {
        private layout() {}

        public static final int utils_toast_view = 2131296362;
    }

    public static final class xml {
        private xml() {}

        public static final int network_config = 2131689473;
    }
}
