/*
 * Shows a list of Item records as clickable cards in a RecyclerView and opens PageNewsActivity for
 * the card that was tapped. onCreateViewHolder inflates the card layout for each new holder.
 * onBindViewHolder copies one item's subject and description into the text views and keeps its
 * admin description and address in the holder. The click listener, set up in the holder's
 * constructor, reads those kept values at tap time and passes them to the activity as intent
 * extras.
 */
package com.report.submission.model;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.report.submission.App;
import com.report.submission.R;
import com.report.submission.activity.PageNewsActivity;

import java.util.List;

public class ItemNewsAdapter extends RecyclerView.Adapter<ItemNewsAdapter.ViewHolder>{

    private List<Item> listdata;
    private Context context;

    public ItemNewsAdapter(Context con, List<Item> listdata) {
        this.listdata = listdata;
        context = con;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.custom_news_all, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.txt_title.setText(listdata.get(position).getSubject());
        holder.txt_description.setText(listdata.get(position).getDesc());
        // These values live in the holder rather than in views because the listener is created
        // only once per holder. A tap therefore sends the values of whichever item was bound to
        // that holder most recently.
        holder.contant = listdata.get(position).getDesc_admin();
        holder.link = listdata.get(position).getAddress();
        // The image URL comes from the item's color field. DiskCacheStrategy.NONE makes Glide skip
        // its disk cache, so a rebind loads the image again unless Glide still holds it in memory.
        Glide.with(App.context)
                    .load(listdata.get(position).getColor())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(holder.img_pic);
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView txt_title, txt_description;
        CardView card_news;
        ImageView img_pic;
        String link, contant;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_description = itemView.findViewById(R.id.txt_description);
            card_news = itemView.findViewById(R.id.card_news);
            img_pic = itemView.findViewById(R.id.img_pic);

            card_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(itemView.getContext(), PageNewsActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("contant", contant);
                    // The title is read back from the TextView, so it is the subject set by the
                    // most recent bind.
                    intent.putExtra("title", txt_title.getText().toString() );
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }
}
