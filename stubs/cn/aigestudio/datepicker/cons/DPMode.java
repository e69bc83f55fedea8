// Stand-in for aigestudio DatePicker's DPMode (not served by any registry), written from the app's callers.
package cn.aigestudio.datepicker.cons;

public enum DPMode {
    SINGLE
}
