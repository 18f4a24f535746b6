/*
 * Shows a list of Music entries as RecyclerView rows with cover, title and singer. The row whose
 * id matches the player's current track gets highlight text colors. The list and the current track
 * are kept in fields. setMusicList and refreshCurrentMusic replace them and call
 * notifyDataSetChanged, so every visible row is bound again. Row taps go to the
 * FolderItemClickListener set through setItemClickListener, with the tapped Music and its adapter
 * position; with no listener set, taps do nothing.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder;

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
import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.player.PlayerManager;

import java.util.ArrayList;

public class FolderExpandAdapter extends RecyclerView.Adapter<FolderExpandAdapter.FolderViewHolder>{

    private ArrayList<Music> musicList = null ;
    private Music currentMusic = null ;
    private FolderItemClickListener itemClickListener = null ;

    public FolderExpandAdapter(ArrayList<Music> musicList) {
        this.musicList = musicList ;
        // The current track is read from PlayerManager once, here, and is not updated when
        // playback changes until refreshCurrentMusic is called.
        this.currentMusic = PlayerManager.getInstance().getCurrentMusic() ;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList ;
        notifyDataSetChanged();
    }

    public void refreshCurrentMusic() {
        // Reads the playing track again and binds every row again, so the highlight moves to the
        // new track.
        currentMusic = PlayerManager.getInstance().getCurrentMusic() ;
        notifyDataSetChanged();
    }

    @Override
    public FolderExpandAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attach lets RecyclerView attach the inflated row itself.
        FolderExpandAdapter.FolderViewHolder viewHolder = new FolderExpandAdapter.FolderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_local_music_folder_expand_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(FolderExpandAdapter.FolderViewHolder holder, final int position) {
        // getItemCount returns 0 for a null list, so no row is bound in that case.
        final Music music = musicList.get(position) ;
        ImageLoader.loadRoundedImage(App.getInstance(), holder.coverView, music.getCover());
        holder.titleView.setText(music.getTitle());
        holder.subtitleView.setText(music.getSinger());

        /*
         * 监听事件
         */
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the row is clicked, not when it is bound, so a
                // listener set after binding still receives taps.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(music, position);
                }
            }
        });

        /*
         * 显示当前播放的歌曲
         */
        if (currentMusic != null) {
            // Tracks are matched by id equality, not by object identity, so a separate Music
            // instance for the playing track is still highlighted.
            if (currentMusic.getId().equals(music.getId())) {
                holder.titleView.setTextColor(Color.parseColor("#00ffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#00ffff"));
            } else {
                // Non-matching rows get the default colors explicitly, because a recycled holder
                // may still carry the highlight from the row it showed before.
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicList == null ? 0 : musicList.size() ;
    }

    public void setItemClickListener(FolderItemClickListener itemClickListener) {
        // No rebind is needed here, because the click handlers read this field at click time.
        this.itemClickListener = itemClickListener;
    }


    /**
     * Looks up the four row views once for each inflated row, so binding does not search the view
     * tree again.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView ;
        public ImageView coverView ;
        public TextView titleView ;
        public TextView subtitleView ;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_expand_rootView);
            coverView = itemView.findViewById(R.id.item_expand_cover);
            titleView = itemView.findViewById(R.id.item_expand_title);
            subtitleView = itemView.findViewById(R.id.item_expand_subtitle);
        }
    }

}
