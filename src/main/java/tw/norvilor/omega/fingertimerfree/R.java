package tw.norvilor.omega.fingertimerfree;

public final class R {
    public static final class anim {
        public static final int aboutin=0x7f040000;
        public static final int aboutin0=0x7f040001;
        public static final int aboutout=0x7f040002;
        public static final int aboutout0=0x7f040003;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int about_btn_close=0x7f020000;
        public static final int about_btn_close_n=0x7f020001;
        public static final int about_btn_close_p=0x7f020002;
        public static final int black=0x7f02001e;
        public static final int gray=0x7f02001c;
        public static final int icon=0x7f020003;
        public static final int lcd=0x7f020004;
        public static final int light_green_off=0x7f020005;
        public static final int light_green_on=0x7f020006;
        public static final int light_red_off=0x7f020007;
        public static final int light_red_on=0x7f020008;
        public static final int main_connection_off=0x7f020009;
        public static final int main_connection_off_n=0x7f02000a;
        public static final int main_connection_off_p=0x7f02000b;
        public static final int main_connection_on=0x7f02000c;
        public static final int main_connection_on_n=0x7f02000d;
        public static final int main_connection_on_p=0x7f02000e;
        public static final int main_info=0x7f02000f;
        public static final int main_info_n=0x7f020010;
        public static final int main_info_p=0x7f020011;
        public static final int main_reset=0x7f020012;
        public static final int main_reset_n=0x7f020013;
        public static final int main_reset_p=0x7f020014;
        public static final int padicon1=0x7f020015;
        public static final int padicon2=0x7f020016;
        public static final int promo_market=0x7f020017;
        public static final int promo_market_coming_soon=0x7f020018;
        public static final int promo_market_n=0x7f020019;
        public static final int promo_market_p=0x7f02001a;
        public static final int red=0x7f02001f;
        public static final int semi_transparent_black=0x7f020021;
        public static final int subtitlecolor=0x7f02001d;
        public static final int transparent=0x7f020020;
        public static final int white=0x7f02001b;
    }
    public static final class id {
        public static final int buttonClose=0x7f060007;
        public static final int buttonConnection=0x7f06001b;
        public static final int checkBoxAllowConnection=0x7f060009;
        public static final int frameLayout1=0x7f060012;
        public static final int frameLayoutMain=0x7f06000b;
        public static final int imageButtonInfo=0x7f060011;
        public static final int imageButtonReset=0x7f060015;
        public static final int imageView1=0x7f060006;
        public static final int imageViewAboutBG=0x7f060000;
        public static final int imageViewGreen=0x7f060018;
        public static final int imageViewMainBG=0x7f06000c;
        public static final int imageViewPadIcon1=0x7f06000d;
        public static final int imageViewPadIcon2=0x7f06000e;
        public static final int imageViewRed=0x7f060017;
        public static final int layout_root=0x7f060008;
        public static final int linearLayoutAbout=0x7f060001;
        public static final int linearLayoutAd=0x7f060019;
        public static final int linearLayoutLight=0x7f060016;
        public static final int linearLayoutPanel=0x7f060010;
        public static final int linearLayoutPanelAll=0x7f06000f;
        public static final int linearLayoutPromo=0x7f060004;
        public static final int textViewAbout2=0x7f060002;
        public static final int textViewAbout3=0x7f060003;
        public static final int textViewDialog=0x7f06000a;
        public static final int textViewPromo=0x7f060005;
        public static final int textViewTime=0x7f060014;
        public static final int textViewTimeGray=0x7f060013;
        public static final int wv=0x7f06001a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int custom_dialog=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int dialog_btn=0x7f050011;
        public static final int dialog_checkbox=0x7f05000f;
        public static final int dialog_description=0x7f050010;
        public static final int dialog_title=0x7f05000e;
        public static final int label_art=0x7f050004;
        public static final int label_moreapps=0x7f050006;
        public static final int label_presentedby=0x7f050002;
        public static final int label_programming=0x7f050003;
        public static final int label_promo=0x7f05000d;
        public static final int label_sharetofriends=0x7f050007;
        public static final int label_version=0x7f050001;
        public static final int label_website=0x7f050005;
        public static final int share_subject=0x7f050008;
        public static final int share_text1=0x7f050009;
        public static final int share_text2=0x7f05000a;
        public static final int share_text3=0x7f05000b;
        public static final int share_text4=0x7f05000c;
    }
}
