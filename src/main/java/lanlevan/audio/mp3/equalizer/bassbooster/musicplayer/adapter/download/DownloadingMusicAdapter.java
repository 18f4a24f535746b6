package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.download;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.common.image.ImageLoader;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

import java.util.ArrayList;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;

/**
 * Rows for tracks still downloading. Each row's state is read again from
 * FileDownloader.getDownloadFile(url) on every bind.
 */
public class DownloadingMusicAdapter extends RecyclerView.Adapter<DownloadingMusicAdapter.DownloadingViewHolder> {

    private ArrayList<Music> musicList = null;

    public DownloadingMusicAdapter(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    /**
     * A full rebind, which rereads state and progress for every row.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DownloadingViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_downloading_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final DownloadingViewHolder holder, int position) {
        final Music music = musicList.get(position);
        ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());
        holder.title.setText(music.getTitle());
        DownloadFileInfo downloadInfo = FileDownloader.getDownloadFile(music.getUrl());

        // status codes above 5, except 9, are shown as not downloading
        if (downloadInfo.getStatus() > 5 && downloadInfo.getStatus() != 9) {
            holder.downloadStatus.setSelected(false);
        } else {
            holder.downloadStatus.setSelected(true);
        }

        // Truncated percentage of the downloaded size over the file size: 250 and 1000 give 25.
        // While the file size is not known yet (0) the row shows 0.
        int percent = downloadInfo.getFileSizeLong() > 0 ? (int) (downloadInfo.getDownloadedSizeLong() * 1.0F / downloadInfo.getFileSizeLong() * 100.0F) : 0;
        holder.downloadProgressBar.setProgress(percent);
        holder.downloadProgress.setText(percent + "%");
        holder.downloadStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is the only toggle memory. When selected, pause is called and
                // the state is cleared; otherwise start is called and it is set. The next bind
                // resets it from getStatus().
                if (holder.downloadStatus.isSelected()) {
                    FileDownloader.pause(music.getUrl());
                    holder.downloadStatus.setSelected(false);
                } else {
                    FileDownloader.start(music.getUrl());
                    holder.downloadStatus.setSelected(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicList == null ? 0 : musicList.size();
    }

    class DownloadingViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public ImageView downloadStatus;
        public TextView downloadProgress;
        public TextView title;
        public ProgressBar downloadProgressBar;

        public DownloadingViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.cover);
            downloadStatus = itemView.findViewById(R.id.download_status);
            downloadProgress = itemView.findViewById(R.id.download_progress);
            title = itemView.findViewById(R.id.title);
            downloadProgressBar = itemView.findViewById(R.id.download_progress_bar);
        }
    }
}
