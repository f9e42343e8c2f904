package com.lanvozo.multiimageselector;

public final class R {

    public static final class anim {
        public static final int slide_in = 2130968615;
        public static final int slide_out = 2130968619;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837817;
        public static final int icon_addpic_focused = 2130837820;
        public static final int icon_addpic_unfocused = 2130837821;
        public static final int pic_dir = 2130837922;
        public static final int picture_selected = 2130837924;
        public static final int picture_unselected = 2130837925;
        public static final int pictures_no = 2130837926;
    }

    public static final class id {
        public static final int btn_album = 2131492933;
        public static final int btn_back = 2131493042;
        public static final int btn_cancel = 2131492929;
        public static final int btn_finish = 2131492935;
        public static final int btn_preview = 2131492927;
        public static final int count = 2131493048;
        public static final int fragment_container = 2131492936;
        public static final int gridview = 2131493025;
        public static final int id_bottom_ly = 2131492931;
        public static final int id_choose_dir = 2131492934;
        public static final int id_gridView = 2131492930;
        public static final int id_item_image = 2131493049;
        public static final int id_item_select = 2131493050;
        public static final int image = 2131492903;
        public static final int isselected = 2131493046;
        public static final int layout_top = 2131492926;
        public static final int name = 2131493047;
        public static final int txt_prompt = 2131492932;
        public static final int txt_title = 2131492928;
    }

    public static final class layout {
        public static final int activity_multi_image_selector = 2130903066;
        public static final int fragment_album_list = 2130903095;
        public static final int grid_album_item = 2130903097;
        public static final int grid_image_item = 2130903098;
    }

    public static final class string {
        public static final int app_name = 2131099648;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165185;
        public static final int anim_popup_dir = 2131165186;
    }
}
