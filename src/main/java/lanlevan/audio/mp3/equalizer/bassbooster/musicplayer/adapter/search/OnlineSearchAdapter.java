/*
 * Lists online search results as rows with cover, title, singer and a download button whose
 * selected state follows Music.isDownloaded. The row whose id matches currentMusic gets highlight
 * colors; currentMusic starts as null and is set through setCurrentMusic, which binds every row
 * again. A tap on the row calls onPlay, and a tap on the download button calls onDownload, on the
 * ItemActionListener. Each call passes the position, the Music and the adapter's list, and nothing
 * happens when no listener is set.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.search;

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

import java.util.ArrayList;

public class OnlineSearchAdapter extends RecyclerView.Adapter<OnlineSearchAdapter.OnlineSearchViewHolder>{

    private ArrayList<Music> musicList = null ;
    private Music currentMusic = null ;
    private ItemActionListener itemActionListener = null ;

    /**
     * currentMusic is not set here, so no row is highlighted until setCurrentMusic is called.
     */
    public OnlineSearchAdapter(ArrayList<Music> musicList) {
        this.musicList = musicList ;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList ;
        // Replacing the list binds every row again, because positions and counts may all change.
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music currentMusic) {
        this.currentMusic = currentMusic ;
        notifyDataSetChanged();
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        // No rebind is needed, because the click handlers read this field when they are clicked.
        this.itemActionListener = itemActionListener ;
    }

    @Override
    public OnlineSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OnlineSearchViewHolder viewHolder = new OnlineSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_online_search_item, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(OnlineSearchViewHolder holder, final int position) {
        final Music music = musicList.get(position) ;
        holder.titleView.setText(music.getTitle());
        holder.subtitleView.setText(music.getSinger());
        ImageLoader.loadRoundedImage(App.getInstance(), holder.coverView, music.getCover());
        // 已下载的歌曲将下载按钮设为选中状态
        if (music.isDownloaded()) {
            // Both branches set the state explicitly, because a recycled holder keeps the selected
            // state of the row it showed before.
            holder.downloadView.setSelected(true);
        } else {
            holder.downloadView.setSelected(false);
        }

        /*
         * 如果该歌曲是当前播放歌曲则显示不同颜色
         */
        if (currentMusic != null) {
            // Matched by id equality, so a separate Music instance of the playing song is still
            // highlighted.
            if (currentMusic.getId().equals(music.getId())) {
                holder.titleView.setTextColor(Color.parseColor("#00ffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#00ffff"));
            } else {
                // The default colors are set explicitly so that a recycled holder loses an earlier
                // highlight.
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                holder.subtitleView.setTextColor(Color.parseColor("#96ffffff"));
            }
        }

        /*
         * 监听事件
         */
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    // musicList is read at click time, so the receiver gets whichever list the
                    // adapter holds when the row is clicked; music and position are fixed at bind
                    // time.
                    itemActionListener.onPlay(position, music, musicList);
                }
            }
        });

        // The download button has its own handler, separate from the row's, and it reports
        // onDownload with the same position, music and list arguments.
        holder.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onDownload(position, music, musicList);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is not reached with a null list.
        return musicList == null ? 0 : musicList.size() ;
    }

    /**
     * Looks up the five row views, including the download button, once for each inflated row.
     */
    class OnlineSearchViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootView ;
        public ImageView coverView ;
        public TextView titleView ;
        public TextView subtitleView ;
        public ImageView downloadView ;

        public OnlineSearchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            coverView = itemView.findViewById(R.id.cover);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            downloadView = itemView.findViewById(R.id.download);
        }
    }
}
