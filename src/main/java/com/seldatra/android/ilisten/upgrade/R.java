package com.seldatra.android.ilisten.upgrade;

public final class R {
  private R() {}

  public static final class drawable {
    public static int mine_ic_close=2131165364;

    public static int mine_shape_upgrade_bg_round_bottom=2131165365;

    public static int mine_upgrade_dialog_bg=2131165366;

    private drawable() {}
  }

  public static final class id {
    public static int idd_upg_btn_bg=2131230982;

    public static int idd_upg_header=2131230987;

    public static int idd_upg_progress=2131230988;

    public static int idd_upg_txt_content=2131230990;

    public static int idd_upg_txt_version=2131230991;

    private id() {}
  }

  public static final class layout {
    public static int mine_upgrade_update_activity=2131427407;

    private layout() {}
  }

  public static final class string {
    public static int min_get_update_info_faild_tips=2131755450;

    public static int min_upgrade_dialog_tips=2131755451;

    public static int min_version_name=2131755452;

    private string() {}
  }
}
