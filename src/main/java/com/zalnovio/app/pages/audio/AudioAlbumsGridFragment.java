/*
 * Shows each channel of an audio page as a grid cell with a cover image and a title, and passes a
 * tapped cell's position to the audio controller. The controller arrives through the constructor,
 * and onCreate reads the page data from it before onCreateView builds the adapter from that data.
 * While attached, the fragment broadcasts a display-lock intent with its extra set to true, and it
 * sends the same intent with false on detach.
 */
package com.zalnovio.app.pages.audio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnovio.app.R;
import com.zalnovio.app.Utils;
import com.zalnovio.app.layout.LayoutApplier;
import com.zalnovio.app.pages.ConduitFragment;
import com.zalnovio.app.pages.IController;
import com.zalnovio.app.pages.audio.data.IAudioPageData;
import com.zalnovio.app.pages.data.IPageData;
import com.zalnovio.app.utils.ImageLoader;

import java.util.List;

public class AudioAlbumsGridFragment extends ConduitFragment {

    /**
     * Caches a cell's views so recycled cells skip findViewById.
     */
    private static class AlbumViewHolder {
        private ImageView ivAlbumImg;
        private TextView tvAlbumName;
    }

    private static class AlbumsArrayAdapter extends ArrayAdapter<IPageData.IPageContent.IChannel> {

        /**
         * textViewResourceId is passed as 0; ArrayAdapter's own text binding would need it, but
         * getView is overridden and never uses it.
         */
        public AlbumsArrayAdapter(Context context, int resource, int textViewResourceId,
                List<IPageData.IPageContent.IChannel> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AlbumViewHolder holder;

            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.audio_page_album, null);

                holder = new AlbumViewHolder();
                holder.ivAlbumImg = (ImageView) convertView
                        .findViewById(R.id.audio_page_album_image);
                holder.tvAlbumName = (TextView) convertView
                        .findViewById(R.id.audio_page_album_title);
                // The holder is stored under the layout id as a tag key and read back with the
                // same key for recycled views. Colors are applied only when a cell is first
                // inflated.
                convertView.setTag(R.layout.audio_page_album, holder);
                // apply colors
                LayoutApplier.getInstance().applyColors(convertView);
            } else {
                holder = (AlbumViewHolder) convertView.getTag(R.layout.audio_page_album);
            }

            IPageData.IPageContent.IChannel feedData = getItem(position);

            // channel thumbnail
            final AlbumViewHolder albumHolder = holder;
            // The image URL arrives through a callback, possibly later. Only the first URL is
            // used, with the default cover drawable passed to the loader, and a null or empty
            // array leaves the image untouched.
            feedData.getImage(new IPageData.IPageContent.IChannel.ImageCallback() {

                @Override
                public void success(String[] imageUrl) {
                    if (imageUrl != null && imageUrl.length > 0) {
                        ImageLoader.getInstance().loadImage(albumHolder.ivAlbumImg, imageUrl[0],
                                R.drawable.audio_album_default_cover);
                    }
                }
            });

            // Blank titles hide the text view; the else branch sets it VISIBLE again because a
            // recycled cell may have been hidden for an earlier item.
            if (Utils.Strings.isBlankString(feedData.getTitle())) {
                holder.tvAlbumName.setVisibility(View.GONE);
            } else {
                holder.tvAlbumName.setText(feedData.getTitle());
                holder.tvAlbumName.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    private IAudioPageData mPageData;
    private IAudioController mController;

    public AudioAlbumsGridFragment(IController controller) {
        // The cast requires an IAudioController; any other controller fails here with
        // ClassCastException.
        mController = (IAudioController)controller;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so it is set before onCreateView uses it to build the adapter.
        mPageData = mController.getIPageData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the layout
        View root = inflater.inflate(R.layout.audio_page, container ,false);

        // set data adapter
        AlbumsArrayAdapter mDataAdapter = new AlbumsArrayAdapter(getActivity(),
                R.layout.audio_page_album, 0, mPageData.getContentsTitle());
        GridView albumsContainer = (GridView)root.findViewById(R.id.audio_page_albums_container);
        albumsContainer.setAdapter(mDataAdapter);
        // The click position is the index in getContentsTitle's list, which the controller's
        // onAlbumSelected passes on to setActiveFeed.
        albumsContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                // change the selected tab
                mController.onAlbumSelected(getActivity(), position);
            }
        });

        LayoutApplier.getInstance().applyColors(root);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This lock broadcast is paired with the one in onDetach, carrying true here and false
        // there.
        Intent lock = new Intent("como.audio.display.lock");
        lock.putExtra("como.audio.display.lock.on", true);
        activity.sendBroadcast(lock);
    }

    @Override
    public void onDetach() {
        // Sent before super.onDetach, through the activity that getActivity returns.
        Intent lock = new Intent("como.audio.display.lock");
        lock.putExtra("como.audio.display.lock.on", false);
        getActivity().sendBroadcast(lock);

        super.onDetach();
    }

}
