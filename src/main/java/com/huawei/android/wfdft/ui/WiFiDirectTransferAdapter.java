/*
 * A BaseAdapter that shows TransferFile entries in list_item_content rows, caching each row's
 * views in a ViewHolder kept in the row's tag. Its list comes from setData, which PaginateTask
 * calls with the list it appends pages to, so notifyDataSetChanged picks up appended items. Until
 * setData is called, getCount reports 0.
 */
package com.huawei.android.wfdft.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.wfdft.R;
import com.huawei.android.wfdft.common.TransferFile;

import java.util.List;

public class WiFiDirectTransferAdapter extends BaseAdapter{
   private List<TransferFile> filesList;
   private Context mContext;
   
   public WiFiDirectTransferAdapter(Context context) {
       this.mContext = context;
   }
   
   public void setData(List<TransferFile> list) {
       this.filesList = list;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       // A fresh holder is built on every call and replaced by the tag's holder when a row is
       // recycled.
       ViewHolder viewHolder = new ViewHolder();
       TransferFile file = filesList.get(position);
       
       if (convertView == null) {
           // The context must be an Activity for this cast. The row is inflated without a parent.
           convertView = ((Activity)this.mContext).getLayoutInflater().inflate(
                   R.layout.list_item_content, null);
        
           viewHolder.imageView = (ImageView)convertView.findViewById(R.id.list_item_image);
           viewHolder.transferTitle= (TextView)convertView.findViewById(R.id.transfer_state);
           viewHolder.friendlyName = (TextView)convertView.findViewById(R.id.transfer_destination);
           viewHolder.completeText = (TextView)convertView.findViewById(R.id.filePath);
           viewHolder.completeTime = (TextView)convertView.findViewById(R.id.createTime);
           
           convertView.setTag(viewHolder);
       } else {
           viewHolder = (ViewHolder)convertView.getTag();
       }
       
       // A null entry leaves the row's views showing whatever they held before.
       if (file != null) {
            viewHolder.imageView.setImageResource(file.getImageViewId());
            viewHolder.transferTitle.setText(file.getTransferTitle());
            viewHolder.friendlyName.setText(file.getFriendlyName());
            viewHolder.completeText.setText(file.getCompleteText());
            viewHolder.completeTime.setText(file.getCompleteTime());
        
       }
       
        return convertView;
       
   }
   
   @Override
   public int getCount() {
       // A null list and an empty list both give 0.
       return (filesList != null) && (filesList.size() != 0 ) ? filesList.size() : 0;
   }

   @Override
   public Object getItem(int position) {
       return filesList.get(position);
   }

   @Override
   public long getItemId(int position) {
       // Ids are positions, so they change when items shift.
       return position;
   }
  
   static class ViewHolder {
       ImageView imageView;
       TextView transferTitle;
       TextView friendlyName;
       TextView completeText;
       TextView completeTime;
   }
 
}
