/*
 * Shows news items as collapsible rows: an image, a title, a one-line description, and date and
 * source lines that start hidden. Each bind fills the views from the model, forces the collapsed
 * look and sets a title click listener that expands or collapses the row. The holder's check
 * string records whether the next tap may expand the row. The shared length field is refreshed
 * from the tapped row's description before each decision.
 */
package ir.gardavex.coronavaccine.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.gardavex.coronavaccine.Models.NewsModel;
import ir.gardavex.coronavaccine.R;

import java.util.List;

public class MoreNewsAdapter extends RecyclerView.Adapter<MoreNewsAdapter.MoreNewsViewHolder> {

    private Context context;
    private List<NewsModel> models;

    /**
     * The length of the tapped row's description; each row keeps its own toggle flag.
     */
    private int descriptionLength = 0;

    public MoreNewsAdapter(Context context, List<NewsModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public MoreNewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated unattached, and RecyclerView adds it to the list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_news_more,parent,false);
        return new MoreNewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MoreNewsViewHolder holder, int position) {

        final NewsModel newsModel = models.get(position);

        // Picasso loads the icon URL into the image view asynchronously.
        Picasso.with(context).load(Uri.parse(newsModel.getIcon())).into(holder.icon);
        holder.txtTitle.setText(newsModel.getTitle());
        holder.txtDesc.setText(newsModel.getDescription());
        // The date line shows the model's detail text.
        holder.txtDate.setText(newsModel.getDetail());
        holder.txtResource.setText(newsModel.getResource());

        // Bind collapses the row, so a reused holder does not keep the expand state it last had.
        holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down_blue_24, 0,0,0);
        holder.txtDesc.setMaxLines(1);
        holder.txtDate.setVisibility(View.GONE);
        holder.txtResource.setVisibility(View.GONE);
        holder.check = "true";
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A 60-character description, for example, never passes the 75 check and always
                // takes the collapse branch.
                descriptionLength = newsModel.getDescription().length();

                // Expanding needs both a description over 75 characters and a collapsed row. For a
                // 100-character description, the first tap expands the row and sets check to
                // false. The second tap fails the check and collapses it, setting check back to
                // true.
                if (descriptionLength > 75 && holder.check.equals("true")) {
                    holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up_blue_24, 0,0,0);
                    // Thirty lines is the cap on an expanded description, and longer text is cut
                    // at that count.
                    holder.txtDesc.setMaxLines(30);
                    holder.txtDate.setVisibility(View.VISIBLE);
                    holder.txtResource.setVisibility(View.VISIBLE);
                    holder.check = "false";
                } else {
                    holder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down_blue_24, 0,0,0);
                    holder.txtDesc.setMaxLines(1);
                    holder.txtDate.setVisibility(View.GONE);
                    holder.txtResource.setVisibility(View.GONE);
                    holder.check = "true";
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class MoreNewsViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView icon;
        TextView txtTitle, txtDesc, txtDate, txtResource, txtLinkNews, txtDetail;
        /**
         * Holds the string true when collapsed and false when expanded. It is compared with
         * equals, so any other value always leads to the collapse branch.
         */
        String check = "true";

        public MoreNewsViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_rvNews_picItem);
            txtTitle = itemView.findViewById(R.id.tv_rvNews_titleItem);
            txtDesc = itemView.findViewById(R.id.tv_rvNews_descItem);
            txtDate = itemView.findViewById(R.id.tv_rvNews_dateItem);
            txtResource = itemView.findViewById(R.id.tv_rvNews_ResourceItem);

        }

    }

}
