// Stand-in for aigestudio DatePicker's DPCNTheme (not served by any registry), written from the app's callers.
// The stand-in picker has one built-in look, so the theme carries nothing.
package cn.aigestudio.datepicker.bizs.themes;

public class DPCNTheme {
}
