/*
 * A RecyclerView adapter that shows Item records as cards and, on tap, opens one of four detail
 * screens chosen by the item's active value. onBindViewHolder copies the item's fields into the
 * holder. The listener, set once in the ViewHolder constructor, reads those fields at tap time, so
 * each tap uses the item last bound to that holder. Active value 0 opens Trackrequests, 1
 * OfferDetails, 2 DestiniesMe and 3 ReportStatus; any other value does nothing.
 */
package com.report.submission.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.report.submission.R;
import com.report.submission.activity.DestiniesMe;
import com.report.submission.activity.OfferDetails;
import com.report.submission.activity.ReportStatus;
import com.report.submission.activity.Trackrequests;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size on every call.
     */
    private List<Item> listdata;

    private Context context;

    public ItemAdapter(Context context,List<Item> listdata) {
        this.listdata = listdata;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the item view itself; the parent is
        // passed only so the layout parameters are resolved.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custoom_requests, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // Each field comes from listdata.get(i), where i is the position given for this bind.
        viewHolder.txt_subject.setText(listdata.get(i).getSubject());
        viewHolder.description=listdata.get(i).getDesc();
        viewHolder.address=listdata.get(i).getAddress();
        viewHolder.txt_status.setText(listdata.get(i).getStatus());
        viewHolder.lat=listdata.get(i).getLat();
        viewHolder.lng=listdata.get(i).getLng();
        // Replaces the empty ArrayList the holder starts with. The click path casts this to
        // ArrayList, so getFiles must return one, or the tap throws ClassCastException.
        viewHolder.link=listdata.get(i).getFiles();
        viewHolder.status_code=listdata.get(i).getStatus_code();
        // getColor must be a form Color.parseColor accepts, such as #RRGGBB; anything else throws
        // IllegalArgumentException during bind.
        viewHolder.txt_status.setBackgroundColor(Color.parseColor(listdata.get(i).getColor()));
        viewHolder.desc_admin=listdata.get(i).getDesc_admin();
        // The raw color string is also kept so the detail screens receive it as an extra.
        viewHolder.color=listdata.get(i).getColor();
        viewHolder.active=listdata.get(i).getActive();
        viewHolder.code=listdata.get(i).getCode();
        viewHolder.cat_name=listdata.get(i).getCat_name();
        viewHolder.id=listdata.get(i).getId();
        viewHolder.type=listdata.get(i).getType();
        viewHolder.date1=listdata.get(i).getDate1();
        viewHolder.date2=listdata.get(i).getDate2();
       }
    @Override
    public int getItemCount()
    {
        return listdata.size();
    }

    /**
     * Keeps the bound item's data in plain fields, so the listener made once per holder needs no
     * lookup into the list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txt_subject,txt_status;
        CardView card_item;
        List<String> link;
        String address,lat,lng,description,desc_admin,color,code,cat_name,type,date1,date2;
        /**
         * With active at 0, a holder opens Trackrequests until a bind sets another value.
         */
        int active=0,id=0;
        int status_code;
        public ViewHolder(View itemView) {
            super(itemView);
            this.txt_subject=itemView.findViewById(R.id.txt_subject);
            this.txt_status=itemView.findViewById(R.id.txt_status);
            this.card_item=itemView.findViewById(R.id.card_item);
            link=new ArrayList<>();
            card_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
            // Each branch sends its own set of extras; the receiving screens read them by these
            // keys.
            if (active==0){
                Intent i=new Intent(itemView.getContext(), Trackrequests.class);
                i.putExtra("subject", txt_subject.getText().toString());
                i.putExtra("status",txt_status.getText().toString());
                i.putExtra("description",description);
                i.putExtra("address",address);
                i.putExtra("status_code",status_code);
                i.putExtra("lat",lat);
                i.putExtra("lng",lng);
                i.putExtra("desc_admin",desc_admin);
                i.putExtra("color",color);
                i.putExtra("code",code);
                i.putExtra("date1",date1);
                i.putExtra("date2",date2);
                i.putExtra("cat_name",cat_name);
                i.putStringArrayListExtra("link",(ArrayList<String>) link);
                // This branch always sends id 0, while the active == 3 branch sends the bound id.
                i.putExtra("id",0);
                itemView.getContext().startActivity(i);
            }else if (active==1){
                Intent i=new Intent(itemView.getContext(), OfferDetails.class);
                i.putExtra("subject", txt_subject.getText().toString());
                i.putExtra("status",txt_status.getText().toString());
                i.putExtra("description",description);
                // OfferDetails receives the address field under the key category.
                i.putExtra("category",address);
                i.putExtra("status_code",status_code);
                i.putExtra("desc_admin",desc_admin);
                i.putExtra("type",type);
                i.putExtra("color",color);
                i.putStringArrayListExtra("link",(ArrayList<String>) link);
                itemView.getContext().startActivity(i);
            }else if (active==2){
                Intent i=new Intent(itemView.getContext(), DestiniesMe.class);
                i.putExtra("subject", txt_subject.getText().toString());
                // For DestiniesMe, the status text is sent as name and the address field as organ,
                // with no link list.
                i.putExtra("name",txt_status.getText().toString());
                i.putExtra("description",description);
                i.putExtra("organ",address);
                i.putExtra("desc_admin",desc_admin);
                i.putExtra("color",color);
                itemView.getContext().startActivity(i);
            }
            else if (active==3){
                Intent i=new Intent(itemView.getContext(),ReportStatus.class);
                i.putExtra("subject", txt_subject.getText().toString());
                i.putExtra("status",txt_status.getText().toString());
                i.putExtra("description",description);
                i.putExtra("address",address);
                i.putExtra("date1",date1);
                i.putExtra("date2",date2);
                i.putExtra("status_code",status_code);
                i.putExtra("lat",lat);
                i.putExtra("lng",lng);
                i.putExtra("desc_admin",desc_admin);
                i.putExtra("color",color);
                i.putExtra("code",code);
                i.putStringArrayListExtra("link",(ArrayList<String>) link);
                i.putExtra("id",id);
                itemView.getContext().startActivity(i);
            }
                }
            });
        }
    }
}
