/*
 * Shows downloaded tracks as rows with a rounded cover, title and singer, and highlights the row
 * whose id matches the track given to setPlayingMusic. Each row's more button opens the shared
 * PopupMenuManager menu; its click deletes the file, removes the download record through
 * DownloadDao and drops the row from the list. A row tap goes to the MusicActionListener with the
 * track, its position and the adapter's list. The setters replace the list or the playing track
 * and redraw every row.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.download;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.image.ImageLoader;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.R;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.application.App;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.store.DownloadDao;
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.popup.PopupMenuManager;

import java.io.File;
import java.util.ArrayList;

public class DownloadedMusicAdapter extends RecyclerView.Adapter<DownloadedMusicAdapter.DownloadedViewHolder> {

    /**
     * Callback for row taps, set through setOnItemClickListener; while it is null, taps do
     * nothing.
     */
    public interface MusicActionListener {
        void onItemClick(Music music, int position, ArrayList<Music> musicList);
    }

    /**
     * Held by reference: the delete action removes from this same object, so the caller's list
     * shrinks too.
     */
    private ArrayList<Music> musicList = null;
    /**
     * Track to highlight, matched by id; while null, bind leaves the row text colors untouched.
     */
    private Music playingMusic = null;
    private MusicActionListener listener = null;

    public DownloadedMusicAdapter(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    /**
     * The new list becomes the one that later deletes remove from.
     */
    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    /**
     * Redraws all rows because neither the old nor the new highlighted row is tracked by position.
     */
    public void setPlayingMusic(Music playingMusic) {
        this.playingMusic = playingMusic;
        notifyDataSetChanged();
    }

    @Override
    public DownloadedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new DownloadedViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.layout_downloaded_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final DownloadedViewHolder holder, final int position) {
        final Music music = musicList.get(position);
        ImageLoader.loadRoundedImage(App.getInstance(), holder.cover, music.getCover());
        holder.title.setText(music.getTitle());
        holder.subtitle.setText(music.getSinger());

        // Matching uses getId().equals, so a different Music object with the same id is still
        // highlighted; the playing track's id must not be null.
        if (playingMusic != null) {
            if (playingMusic.getId().equals(music.getId())) {
                holder.title.setTextColor(Color.parseColor("#00ffff"));
                holder.subtitle.setTextColor(Color.parseColor("#00ffff"));
            } else {
                // Resetting non-matching rows to white and semi-transparent white also clears the
                // highlight from a recycled holder.
                holder.title.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitle.setTextColor(Color.parseColor("#96ffffff"));
            }
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is one shared instance, which onViewRecycled dismisses whenever any row
                // is recycled.
                PopupMenuManager.getInstance().show(App.getInstance(), v,
                        new PopupMenuManager.OnMenuClickListener() {
                            @Override
                            public void onMenuClick() {
                                // Any exception in these steps is caught and printed, so the steps
                                // after the failing one are skipped without crashing the list.
                                try {
                                    // The order is: close the menu, delete the file, delete the
                                    // database record, then remove the row.
                                    PopupMenuManager.getInstance().dismiss();
                                    // delete local file
                                    new File(music.getDownloadPath()).delete();
                                    // delete download info from db
                                    DownloadDao.getInstance().deleteDownload(App.getInstance(), music.getId());
                                    // remove item from recyclerView
                                    notifyItemRemoved(holder.getLayoutPosition());
                                    // Removal is by object, so the first element equal to this
                                    // track by Music.equals is dropped.
                                    musicList.remove(music);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Passes the adapter's own list, not a copy, together with the row's current
                    // position, which stays right after rows above it are removed.
                    listener.onItemClick(music, holder.getAdapterPosition(), musicList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until a list is supplied.
        return musicList == null ? 0 : musicList.size();
    }

    /**
     * Clearing the more-button listener drops the recycled holder's reference to its old track,
     * and any open popup is closed.
     */
    @Override
    public void onViewRecycled(DownloadedViewHolder holder) {
        super.onViewRecycled(holder);
        holder.moreButton.setOnClickListener(null);
        PopupMenuManager.getInstance().dismiss();
    }

    public void setOnItemClickListener(MusicActionListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the views of one inflated layout_downloaded_item so each bind skips the id lookups.
     */
    class DownloadedViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView;
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public ImageView moreButton;

        public DownloadedViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            cover = itemView.findViewById(R.id.cover);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            moreButton = itemView.findViewById(R.id.action_more);
        }
    }
}
