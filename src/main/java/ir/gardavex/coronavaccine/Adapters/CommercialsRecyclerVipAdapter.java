/*
 * Lists premium commercials as rows that hold an image, a title and a detail button. Each bind
 * sets the title and loads the image from the model's URL with Picasso. It also gives the button a
 * listener that opens the model's link through an ACTION_VIEW intent. When no app can handle the
 * link, the error is caught and shown as a toast rather than ending the app.
 */
package ir.gardavex.coronavaccine.Adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import ir.gardavex.coronavaccine.Models.CommercialsModel;
import ir.gardavex.coronavaccine.R;

import java.util.List;

public class CommercialsRecyclerVipAdapter extends RecyclerView.Adapter<CommercialsRecyclerVipAdapter.CommercialsRecyclerVipViewHolder> {

    private Context context;
    /**
     * Read at bind and count time, with models looked up by adapter position.
     */
    private List<CommercialsModel> models;


    public CommercialsRecyclerVipAdapter(Context context, List<CommercialsModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public CommercialsRecyclerVipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_com_vip_commercials, parent, false);
        return new CommercialsRecyclerVipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommercialsRecyclerVipViewHolder holder, int position) {

        // Final so the click listener can capture it and open the link of the row bound at this
        // moment.
        final CommercialsModel model = models.get(position);
        holder.txtTitle.setText(model.getTitle());
        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW needs an app that can handle the parsed link. With none,
                // startActivity throws ActivityNotFoundException, whose text is shown instead of
                // the wait toast.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getComLinkTo()));
                try {
                    context.startActivity(intent);
                    Toast.makeText(context, "لطفاً منتظر بمانید ...", Toast.LENGTH_SHORT).show();
                } catch (ActivityNotFoundException e) {
                    // The toast shows the exception's class and message, which say that no handler
                    // matched the link.
                    Toast.makeText(context, "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Picasso fetches the image asynchronously and sets it on the icon once it is loaded.
        Picasso.with(context).load(Uri.parse(model.getComURL())).into(holder.icon);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class CommercialsRecyclerVipViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relMain;
        RoundedImageView icon;
        TextView txtTitle;
        Button btnDetail;

        /**
         * Looks up the row's views once, so each bind only sets data on them.
         */
        public CommercialsRecyclerVipViewHolder(@NonNull View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.iv_rvVipCom_icon);
            txtTitle = itemView.findViewById(R.id.tv_rvVipCom_title);
            btnDetail = itemView.findViewById(R.id.tv_rvVipCom_detail);
            relMain = itemView.findViewById(R.id.rel_rvVipCom_main);

        }

    }

}
