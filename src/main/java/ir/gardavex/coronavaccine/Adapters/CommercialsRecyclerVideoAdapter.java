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

/**
 * Shows each commercial in a VideoView with one play/pause button and its title.
 */
public class CommercialsRecyclerVideoAdapter extends RecyclerView.Adapter<CommercialsRecyclerVideoAdapter
        .CommercialsRecyclerVideoViewHolder> {

    private Context context;
    private List<CommercialsModel> models;

    /**
     * These fields belong to the adapter, not to a row, so every row shares them. Pausing one row
     * stores its position, and the next play on any row seeks there.
     */
    boolean isPlay = false;
    int currentTimeVideo = 0;
    float durationTimeVideo;


    public CommercialsRecyclerVideoAdapter(Context context, List<CommercialsModel> models) {
        this.context = context;
        this.models = models;
    }

    @NonNull
    @Override
    public CommercialsRecyclerVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_com_video_commercials, parent, false);
        return new CommercialsRecyclerVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommercialsRecyclerVideoAdapter.CommercialsRecyclerVideoViewHolder holder, int position) {

        final CommercialsModel model = models.get(position);

        // Each bind sets a new URI, so a recycled holder loads the video of its new position.
        Uri uri = Uri.parse(model.getComURL());
        holder.vvClipFrame.setVideoURI(uri);

        holder.txtTitleVideo.setText(model.getTitle());

        holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isPlay) {

                    // This is the position in milliseconds. It is 0 before any pause, so the first
                    // play starts at the beginning.
                    holder.vvClipFrame.seekTo(currentTimeVideo);
                    holder.vvClipFrame.start();
                    holder.btnPlayPause.setImageResource(R.drawable.ic_pause_blue_24);
                    isPlay = true;
                    // VideoView reports -1 here while the duration is not yet known.
                    durationTimeVideo = holder.vvClipFrame.getDuration();
                }
                else if (isPlay) {

                    holder.vvClipFrame.pause();
                    currentTimeVideo=holder.vvClipFrame.getCurrentPosition();
                    holder.btnPlayPause.setImageResource(R.drawable.ic_play_blue_24);
                    isPlay = false;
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

        public CommercialsRecyclerVideoViewHolder(@NonNull View itemView) {
            super(itemView);

            vvClipFrame = itemView.findViewById(R.id.vv_rvVideoCom_videoPlayer);
            btnPlayPause = itemView.findViewById(R.id.iv_rvVideoCom_btnPlayPause);
            txtTitleVideo = itemView.findViewById(R.id.tv_rvVideoCom_title);
        }
    }
}
