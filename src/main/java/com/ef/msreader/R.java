package com.ef.msreader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int custom_theme_color=0x7f060000;
    }
    public static final class drawable {
        public static final int catalog=0x7f020000;
        public static final int catalog_white=0x7f020001;
        public static final int favorite=0x7f020002;
        public static final int favorite_white=0x7f020003;
        public static final int favorites_off=0x7f020004;
        public static final int favorites_on=0x7f020005;
        public static final int ic_launcher=0x7f020006;
        public static final int icon_catalog=0x7f020007;
        public static final int icon_favorite=0x7f020008;
        public static final int icon_info=0x7f020009;
        public static final int icon_recent=0x7f02000a;
        public static final int icon_search=0x7f02000b;
        public static final int info=0x7f02000c;
        public static final int info_white=0x7f02000d;
        public static final int no_image=0x7f02000e;
        public static final int playback_pause=0x7f02000f;
        public static final int playback_play=0x7f020010;
        public static final int recent=0x7f020011;
        public static final int recent_white=0x7f020012;
        public static final int search=0x7f020013;
        public static final int search_white=0x7f020014;
    }
    public static final class id {
        public static final int adView=0x7f070001;
        public static final int ad_button=0x7f07000b;
        public static final int ad_text=0x7f07000a;
        public static final int alphabetic=0x7f070006;
        public static final int category=0x7f070004;
        public static final int container_image=0x7f070014;
        public static final int container_image2=0x7f070015;
        public static final int container_image3=0x7f070018;
        public static final int errorMessage=0x7f070002;
        public static final int imgDisplay=0x7f07000e;
        public static final int inputSearch=0x7f070003;
        public static final int latest=0x7f070007;
        public static final int list=0x7f07001a;
        public static final int list_item_entry_drawable=0x7f070010;
        public static final int list_item_entry_summary=0x7f070012;
        public static final int list_item_entry_title=0x7f070011;
        public static final int mainContent=0x7f070013;
        public static final int manga_image=0x7f070016;
        public static final int manga_text=0x7f070017;
        public static final int pager=0x7f070000;
        public static final int pause_button=0x7f070020;
        public static final int play_button=0x7f07001e;
        public static final int player=0x7f070009;
        public static final int player_overlay_length=0x7f070022;
        public static final int player_overlay_seekbar=0x7f07001f;
        public static final int player_overlay_time=0x7f070021;
        public static final int player_surface=0x7f07001c;
        public static final int player_surface_frame=0x7f07001b;
        public static final int popular=0x7f070005;
        public static final int progressBar=0x7f07000f;
        public static final int progress_overlay=0x7f07001d;
        public static final int textView1=0x7f07000c;
        public static final int title=0x7f070008;
        public static final int toggle_btn=0x7f070019;
        public static final int webView1=0x7f07000d;
    }
    public static final class layout {
        public static final int activity_fullscreen_view=0x7f030000;
        public static final int catalog_list=0x7f030001;
        public static final int catalog_list_item=0x7f030002;
        public static final int catalog_view=0x7f030003;
        public static final int connection_error=0x7f030004;
        public static final int favorite_list=0x7f030005;
        public static final int favorite_toggle=0x7f030006;
        public static final int info=0x7f030007;
        public static final int latest_list=0x7f030008;
        public static final int layout_fullscreen_image=0x7f030009;
        public static final int list_item_entry=0x7f03000a;
        public static final int list_item_section=0x7f03000b;
        public static final int main=0x7f03000c;
        public static final int manga_info=0x7f03000d;
        public static final int player=0x7f03000e;
    }
    public static final class string {
        public static final int alphabetic=0x7f04000e;
        public static final int app_name=0x7f040000;
        public static final int author=0x7f040001;
        public static final int cancel=0x7f040006;
        public static final int catalog=0x7f040009;
        public static final int connection_error=0x7f040012;
        public static final int connection_error_display=0x7f040013;
        public static final int connection_error_text=0x7f040014;
        public static final int favorites=0x7f04000a;
        public static final int info=0x7f04000c;
        public static final int latest=0x7f04000f;
        public static final int loading=0x7f040007;
        public static final int ok=0x7f040005;
        public static final int popular=0x7f04000d;
        public static final int rank=0x7f040003;
        public static final int recent=0x7f04000b;
        public static final int search=0x7f040010;
        public static final int status=0x7f040002;
        public static final int totalchapters=0x7f040004;
        public static final int videos=0x7f040008;
        public static final int watch=0x7f040011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int AppTheme2=0x7f050003;
        public static final int FullscreenTheme=0x7f050002;
    }
}
