package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.adapter.local.folder;

import lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.bean.Music;

/**
 * Fires when a song row in a folder is tapped. The position indexes into the adapter's current
 * list.
 */
public interface FolderItemClickListener {

    /**
     * 监听item的点击事件
     * @param music 被点击的对象
     * @param position 被点击索引
     */
    void onItemClick(Music music, int position) ;
}
