/*
 * Shows a list of commercial videos, one VideoView row per model, with a play/pause image button
 * in each row. onCreateViewHolder inflates a row, and the holder looks up its three views.
 * onBindViewHolder fills the row from the model at that position, resets its play state and wires
 * the button. The button's listener switches between starting playback at the stored position and
 * pausing while recording where playback stopped, using fields kept on the holder.
 */
package ir.gardavex.coronavaccine.Adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.gardavex.coronavaccine.Models.CommercialsModel;
import ir.gardavex.coronavaccine.R;

import java.util.List;

public class CommercialsRecyclerVideoAdapter extends RecyclerView.Adapter<CommercialsRecyclerVideoAdapter
        .CommercialsRecyclerVideoViewHolder> {

    /**
     * The context is used to inflate rows. The list is read on every bind and count, so changes to
     * it show only after the adapter is notified.
     */
    private Context context;
    private List<CommercialsModel> models;


    public CommercialsRecyclerVideoAdapter(Context context, List<CommercialsModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public CommercialsRecyclerVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_com_video_commercials, parent, false);
        return new CommercialsRecyclerVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommercialsRecyclerVideoAdapter.CommercialsRecyclerVideoViewHolder holder, int position) {

        final CommercialsModel model = models.get(position);

        // Each bind sets a new URI, so a recycled holder loads the video of its new position,
        // stopped at its start.
        Uri uri = Uri.parse(model.getComURL());
        holder.vvClipFrame.setVideoURI(uri);
        holder.isPlay = false;
        holder.currentTimeVideo = 0;
        holder.btnPlayPause.setImageResource(R.drawable.ic_play_blue_24);

        holder.txtTitleVideo.setText(model.getTitle());

        holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play branch: seeks to the position saved by the last pause, or 0 after a bind,
                // before starting, then swaps to the pause icon.
                if (!holder.isPlay) {

                    holder.vvClipFrame.seekTo(holder.currentTimeVideo);
                    holder.vvClipFrame.start();
                    holder.btnPlayPause.setImageResource(R.drawable.ic_pause_blue_24);
                    holder.isPlay = true;
                    holder.durationTimeVideo = holder.vvClipFrame.getDuration();
                }
                else if (holder.isPlay) {

                    // Pause branch: reads the position after pausing so the next play resumes from
                    // there. For example, a pause at 12000 ms makes the next tap seek to 12000.
                    holder.vvClipFrame.pause();
                    holder.currentTimeVideo=holder.vvClipFrame.getCurrentPosition();
                    holder.btnPlayPause.setImageResource(R.drawable.ic_play_blue_24);
                    holder.isPlay = false;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    public class CommercialsRecyclerVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView btnPlayPause;
        TextView txtTitleVideo;
        VideoView vvClipFrame;

        /**
         * Each row keeps its own state: pausing it stores its position, and its next play seeks
         * there.
         */
        boolean isPlay = false;
        int currentTimeVideo = 0;
        float durationTimeVideo;

        public CommercialsRecyclerVideoViewHolder(@NonNull View itemView) {
            super(itemView);

            vvClipFrame = itemView.findViewById(R.id.vv_rvVideoCom_videoPlayer);
            btnPlayPause = itemView.findViewById(R.id.iv_rvVideoCom_btnPlayPause);
            txtTitleVideo = itemView.findViewById(R.id.tv_rvVideoCom_title);
        }
    }
}
