/*
 * Lists the user's cash log entries. Each row shows the date, the time, a signed and colored
 * currency marker, the amount and a description. Rows come from reloadData, which replaces the
 * list on page 1 or when the list type changes, and otherwise appends newer pages.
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

/**
 * 介绍:财务明细
 */
public class CashAdapter extends BaseAdapter {

    private final Context context;
    private List<CashLog.LogBean> logs=new LinkedList<>();
    private ViewHolder holder;
    private int page;
    /**
     * Type of the entries currently held. It starts at 0, so the first reloadData with any nonzero
     * type replaces the list.
     */
    private int listType;

    public CashAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null: rows cannot be read back through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CashLog.LogBean  log=logs.get(position);
        if (convertView==null){
            holder=new ViewHolder();
            convertView= View.inflate(context, R.layout.item_personal_cash,null);
            holder.textViewPersonalCashDay= (TextView) convertView.findViewById(R.id.text_view_personal_cash_day);
            holder.textViewPersonalCashTime= (TextView) convertView.findViewById(R.id.text_view_personal_cash_time);
            holder.textViewPersonalCashSign= (TextView) convertView.findViewById(R.id.text_view_personal_cash_sign);
            holder.textViewPersonalCashAmount= (TextView) convertView.findViewById(R.id.text_view_personal_cash_amount);
            holder.textViewPersonalCashReason= (TextView) convertView.findViewById(R.id.text_view_personal_cash_reason);
            convertView.setTag(holder);
        }else{

            holder= (ViewHolder) convertView.getTag();
        }

        holder.textViewPersonalCashDay.setText(DateHelper.formatDate(log.getCreateTime()));

        holder.textViewPersonalCashTime.setText(DateHelper.getTime(log.getCreateTime()));

        // Balancetype "1" gives a green "+￥". Any other value gives an orange "-￥". Calling equals
        // on the literal means a null balancetype falls into the minus branch instead of throwing.
        if ("1".equals(log.getBalancetype())){
            holder.textViewPersonalCashSign.setTextColor(Color.parseColor("#9bd18f"));
            holder.textViewPersonalCashAmount.setTextColor(Color.parseColor("#9bd18f"));
            holder.textViewPersonalCashSign.setText("+￥");
        }else{
            holder.textViewPersonalCashSign.setTextColor(Color.parseColor("#f2bb85"));
            holder.textViewPersonalCashAmount.setTextColor(Color.parseColor("#f2bb85"));
            holder.textViewPersonalCashSign.setText("-￥");
        }

        holder.textViewPersonalCashAmount.setText(log.getNum());

        holder.textViewPersonalCashReason.setText(log.getDesc());

        return convertView;
    }

    static class ViewHolder{
        TextView textViewPersonalCashDay;
        TextView textViewPersonalCashTime;
        TextView textViewPersonalCashSign;
        TextView textViewPersonalCashAmount;
        TextView textViewPersonalCashReason;
    }

    public void reloadData(List<CashLog.LogBean> log, int pageId,int type) {

        // A new type replaces the list and resets the page even when pageId is above 1. Example:
        // holding type 1 up to page 3, a call with type 2 and page 2 replaces the list and records
        // page 2 for type 2. Otherwise a page is appended only when it is above the stored page,
        // so a repeated page 3 is ignored.
        if (pageId==1||listType!=type) {
            logs.clear();
            logs.addAll(log);
            listType=type;
            page = pageId;
        }else{
            if (page<pageId){
                logs.addAll(log);
                page=pageId;
            }
        }
        notifyDataSetChanged();
    }
}
