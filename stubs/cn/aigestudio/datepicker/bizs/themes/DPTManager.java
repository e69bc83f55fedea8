// Stand-in for aigestudio DatePicker's DPTManager (not served by any registry), written from the app's callers.
// The stand-in picker has one built-in look, so setting a theme does nothing.
package cn.aigestudio.datepicker.bizs.themes;

public class DPTManager {

    private static final DPTManager INSTANCE = new DPTManager();

    public static DPTManager getInstance() {
        return INSTANCE;
    }

    public void initCalendar(DPCNTheme theme) {
    }
}
