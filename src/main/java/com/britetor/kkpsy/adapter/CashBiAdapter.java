/*
 * Shows cash log entries in a list, one row per entry. The owner passes each loaded page to
 * reloadData together with its page number and list type. That method either extends or replaces
 * the entries and then refreshes the list. getView inflates the row layout only when it has no
 * recycled view, and caches its text views in a ViewHolder stored as the view's tag. It then fills
 * the day, time, sign, amount and reason from the entry.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.CashLog;
import com.liu.mframe.helps.DateHelper;

import java.util.LinkedList;
import java.util.List;

public class CashBiAdapter extends BaseAdapter {
    private final Context context;
    private ViewHolder holder;
    /**
     * Rows in display order. getCount reports its size, and only reloadData changes it.
     */
    private List<CashLog.LogBean> logs = new LinkedList<>();
    /**
     * Together with page, this records the last load that was accepted, and reloadData compares
     * against it to choose between appending and resetting.
     */
    private int listType;
    private int page;

    public CashBiAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry is read before the view is prepared, so position must be within logs.
        CashLog.LogBean logBean = logs.get(position);
        // Inflating and looking up views happens only for a fresh row; recycled rows take the
        // cached holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_personal_cash, null);
            holder.textViewPersonalCashDay = (TextView) convertView.findViewById(R.id.text_view_personal_cash_day);
            holder.textViewPersonalCashTime = (TextView) convertView.findViewById(R.id.text_view_personal_cash_time);
            holder.textViewPersonalCashSign = (TextView) convertView.findViewById(R.id.text_view_personal_cash_sign);
            holder.textViewPersonalCashAmount = (TextView) convertView.findViewById(R.id.text_view_personal_cash_amount);
            holder.textViewPersonalCashReason = (TextView) convertView.findViewById(R.id.text_view_personal_cash_reason);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Day and time are both formatted from the same createTime value.
        holder.textViewPersonalCashDay.setText(DateHelper.formatDate(logBean.getCreateTime()));
        holder.textViewPersonalCashTime.setText(DateHelper.getTime(logBean.getCreateTime()));



        // 1-收入，其他-支出
        if("1".equals(logBean.getBalancetype())){
            holder.textViewPersonalCashSign.setTextColor(Color.parseColor("#9bd18f"));
            holder.textViewPersonalCashAmount.setTextColor(Color.parseColor("#9bd18f"));
            holder.textViewPersonalCashSign.setText("+ ");
        }else{
            holder.textViewPersonalCashSign.setTextColor(Color.parseColor("#f2bb85"));
            holder.textViewPersonalCashAmount.setTextColor(Color.parseColor("#f2bb85"));
            holder.textViewPersonalCashSign.setText("- ");
        }
        holder.textViewPersonalCashAmount.setText(logBean.getNum());
        holder.textViewPersonalCashReason.setText(logBean.getDesc());

        return convertView;
    }

    public void reloadData(List<CashLog.LogBean> log, int page ,int listType) {
        // 同一列表类型的后续页追加，否则重置数据
        if (page != 1 && this.listType == listType) {
            // Only a page number higher than the last accepted one is appended. For example, pages
            // 2 and then 3 both append, but a late second delivery of page 2 is dropped.
            if(this.page < page){
                logs.addAll(log);
                this.page = page;
            }
        } else {
            // For example, page 1 of any type, or page 4 of a different type, clears the rows and
            // restarts counting from that page.
            logs.clear();
            logs.addAll(log);
            this.listType = listType;
            this.page = page;
        }
        // The list is refreshed on every call, including when a repeated page added nothing.
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView textViewPersonalCashDay;

        TextView textViewPersonalCashTime;

        TextView textViewPersonalCashAmount;

        TextView textViewPersonalCashReason;

        TextView textViewPersonalCashSign;

    }

}
