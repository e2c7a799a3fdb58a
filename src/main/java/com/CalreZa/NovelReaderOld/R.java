package com.CalreZa.NovelReaderOld;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int button_all=0x7f020000;
        public static final int button_download=0x7f020001;
        public static final int button_export=0x7f020002;
        public static final int button_logout=0x7f020003;
        public static final int button_myfav=0x7f020004;
        public static final int button_next=0x7f020005;
        public static final int button_previous=0x7f020006;
        public static final int button_tag=0x7f020007;
        public static final int empty_image=0x7f020008;
        public static final int ic_launcher=0x7f020009;
        public static final int logo=0x7f02000a;
    }
    public static final class id {
        public static final int aboutbutton=0x7f07000c;
        public static final int author=0x7f07000a;
        public static final int bookauthor=0x7f070003;
        public static final int bookillustor=0x7f070004;
        public static final int bookimg=0x7f070001;
        public static final int booklist=0x7f070007;
        public static final int bookpublisher=0x7f070005;
        public static final int booktitle=0x7f070002;
        public static final int bookview=0x7f070006;
        public static final int button=0x7f070018;
        public static final int button1=0x7f070019;
        public static final int copyrighttext=0x7f07000d;
        public static final int editText=0x7f070015;
        public static final int editText1=0x7f070017;
        public static final int feedback=0x7f07000b;
        public static final int imageView=0x7f070013;
        public static final int img=0x7f070008;
        public static final int linearLayout2=0x7f07000e;
        public static final int linearLayout4=0x7f07000f;
        public static final int linearLayout5=0x7f070011;
        public static final int listView1=0x7f070010;
        public static final int list_header_title=0x7f070012;
        public static final int list_item_title=0x7f070000;
        public static final int sbutton=0x7f07001c;
        public static final int seditText=0x7f07001b;
        public static final int slistView=0x7f07001d;
        public static final int textView=0x7f070014;
        public static final int textView1=0x7f070016;
        public static final int textView2=0x7f07001a;
        public static final int textView3=0x7f07001e;
        public static final int textView4=0x7f07001f;
        public static final int title=0x7f070009;
    }
    public static final class layout {
        public static final int bookabstract=0x7f030000;
        public static final int bookdetail=0x7f030001;
        public static final int bookitem=0x7f030002;
        public static final int config=0x7f030003;
        public static final int index=0x7f030004;
        public static final int listheader=0x7f030005;
        public static final int main=0x7f030006;
        public static final int search=0x7f030007;
        public static final int text=0x7f030008;
    }
    public static final class string {
        public static final int about=0x7f06003e;
        public static final int addbookmark=0x7f060041;
        public static final int alreadycollect=0x7f060033;
        public static final int animation=0x7f060018;
        public static final int app_name=0x7f060000;
        public static final int bookabstract=0x7f060024;
        public static final int bookchapters=0x7f060025;
        public static final int bookmark=0x7f06003a;
        public static final int bookmarkmessage=0x7f06003b;
        public static final int chapterfail=0x7f060026;
        public static final int checkserie=0x7f06002a;
        public static final int close=0x7f060042;
        public static final int collect=0x7f060027;
        public static final int collectfail=0x7f060032;
        public static final int collectsuccess=0x7f060031;
        public static final int copyright=0x7f060002;
        public static final int delectlocal=0x7f060034;
        public static final int delectsuccess=0x7f060035;
        public static final int deletecollect=0x7f06002d;
        public static final int deletefail=0x7f060030;
        public static final int deletesuccess=0x7f06002f;
        public static final int download=0x7f060028;
        public static final int export=0x7f060029;
        public static final int firstone=0x7f06003f;
        public static final int guest=0x7f060010;
        public static final int hotest=0x7f060016;
        public static final int index=0x7f060019;
        public static final int isloading=0x7f06001d;
        public static final int jump=0x7f06002b;
        public static final int lastchapter=0x7f060038;
        public static final int lastone=0x7f060040;
        public static final int loadfail=0x7f06001e;
        public static final int local=0x7f06001b;
        public static final int localempty=0x7f06002c;
        public static final int login=0x7f06000e;
        public static final int loginfail=0x7f060013;
        public static final int loginloading=0x7f060011;
        public static final int loginsuccessful=0x7f060012;
        public static final int loginsuccess=0x7f060037;
        public static final int logout=0x7f060036;
        public static final int mycollect=0x7f060014;
        public static final int newest=0x7f060015;
        public static final int nextchapter=0x7f060039;
        public static final int password=0x7f060004;
        public static final int q0=0x7f060006;
        public static final int q1=0x7f060007;
        public static final int q2=0x7f060008;
        public static final int q3=0x7f060009;
        public static final int q4=0x7f06000a;
        public static final int q5=0x7f06000b;
        public static final int q6=0x7f06000c;
        public static final int q7=0x7f06000d;
        public static final int recommand=0x7f060017;
        public static final int register=0x7f06000f;
        public static final int savetolocalfail=0x7f06003d;
        public static final int savetolocalsuccess=0x7f06003c;
        public static final int saving=0x7f060043;
        public static final int search=0x7f06001a;
        public static final int selectq=0x7f060005;
        public static final int setting=0x7f06001c;
        public static final int showauthor=0x7f060020;
        public static final int showillutor=0x7f060021;
        public static final int showpublisher=0x7f060022;
        public static final int showtitle=0x7f06001f;
        public static final int showviews=0x7f060023;
        public static final int username=0x7f060003;
        public static final int version=0x7f060001;
        public static final int wanttodo=0x7f06002e;
    }
    public static final class array {
        public static final int font_size_name=0x7f050000;
        public static final int font_size_value=0x7f050001;
        public static final int theme_name=0x7f050002;
        public static final int theme_value=0x7f050003;
    }
    public static final class xml {
        public static final int config=0x7f040000;
    }
}
