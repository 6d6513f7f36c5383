/*
 * Runs the stream list, one inline YouTube player and the EventBus traffic around them. Choosing a
 * stream goes to onVideoStreamSelected, then to findLiveVideo for live-news streams with a channel
 * id, then to play. play records activeStream and videoId, saves the active stream id, starts a
 * viewer count request, and either creates the player fragment or loads the video into the
 * existing player. The player arrives later in onInitializationSuccess, which loads whatever
 * videoId was stored meanwhile. Bus subscribers, active only between onStart and onStop, keep the
 * inline player in step with the fullscreen screen and with stream list updates.
 */
package com.valdator.bangladeshnews.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.valdator.bangladeshnews.AppConstants;
import com.valdator.bangladeshnews.R;
import com.valdator.bangladeshnews.adapters.VideoStreamsAdapter;
import com.valdator.bangladeshnews.data.GoogleApiSearchResult;
import com.valdator.bangladeshnews.data.VideoStream;
import com.valdator.bangladeshnews.data.VideoStreams;
import com.valdator.bangladeshnews.data.eventbus.EventChangeVideoStreamState;
import com.valdator.bangladeshnews.data.eventbus.EventFullscreenVideoStreamClosed;
import com.valdator.bangladeshnews.data.eventbus.EventOrientationChange;
import com.valdator.bangladeshnews.data.eventbus.EventShowVideoInFullscreen;
import com.valdator.bangladeshnews.data.eventbus.EventUpdateVideoStreams;
import com.valdator.bangladeshnews.data.eventbus.EventVideoStreamButtonClicked;
import com.valdator.bangladeshnews.data.eventbus.EventVideoStreamChosen;
import com.valdator.bangladeshnews.repository.NewsRepository;
import com.valdator.bangladeshnews.util.AppPreferences;
import com.valdator.bangladeshnews.util.AppUtils;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import timber.log.Timber;

/**
 * The Live TV page: lists the enabled video streams and plays the chosen one in an inline YouTube
 * player. A live-news stream first looks up its channel's current live video. Going fullscreen is
 * handed to MainActivity, which opens FullscreenVideoStreamActivity.
 */
public class VideoStreamsFragment extends BaseFragment implements VideoStreamsAdapter.OnVideoStreamClickListener,
        YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener {

    private RecyclerView streamsList;
    private View playerContainer;
    private TextView viewersView;
    /**
     * Null until onInitializationSuccess; every use outside play checks for it except
     * onFullscreen, which the player itself calls.
     */
    private YouTubePlayer player;
    private VideoStream activeStream;
    /**
     * Last video id requested, kept so that a player that finishes initializing after play can
     * still load it.
     */
    private String videoId;

    public static VideoStreamsFragment newInstance(int position) {
        VideoStreamsFragment fragment = new VideoStreamsFragment();
        Bundle args = new Bundle();
        args.putInt(AppConstants.NEWS_FEED_INDEX_ARG, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_video_streams, container, false);
        playerContainer = rootView.findViewById(R.id.video_player_container);
        viewersView = (TextView) rootView.findViewById(R.id.video_stream_viewers);
        streamsList = (RecyclerView) rootView.findViewById(R.id.video_streams_list);
        streamsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        showVideoStreams();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events posted while the fragment is stopped are not delivered to it, since registration
        // covers only onStart to onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void showVideoStreams() {
        VideoStreams videoStreams = AppPreferences.getCachedVideoStreams(getActivity());
        // A fresh adapter is built on each call, so an EventUpdateVideoStreams redraws the whole
        // list from the cache.
        streamsList.setAdapter(new VideoStreamsAdapter(getActivity(), videoStreams.getVideoStreams(), this));
    }

    @Override
    public void onVideoStreamSelected(VideoStream stream, boolean checkConnection) {
        // When checkConnection is false, the network check is skipped.
        if (checkConnection && !AppUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_no_connection, Toast.LENGTH_LONG).show();
            return;
        }

        // A live-news stream without a channel id falls back to its stored video id, as does every
        // other stream.
        if (stream.isLiveNews() && !TextUtils.isEmpty(stream.getChannelId())) {
            findLiveVideo(stream);
        } else {
            play(stream, stream.getVideoId());
        }
    }

    /**
     * Asks the YouTube search for the channel's current live video and stores its id with the
     * stream; when nothing is found, the stream's stored video id is played.
     */
    private void findLiveVideo(VideoStream stream) {
        // Read once before the request; the callback updates this same copy and writes it back to
        // the preferences.
        final VideoStreams videoStreams = AppPreferences.getCachedVideoStreams(getActivity());
        NewsRepository.getInstance(this).getApiService()
                .searchForVideo("snippet", stream.getChannelId(), "live", "1", "date", "video",
                        stream.getQueryString(), videoStreams.getGoogleApiBrowserKey())
                .enqueue(new Callback<GoogleApiSearchResult>() {
                    @Override
                    public void onResponse(Call<GoogleApiSearchResult> call, Response<GoogleApiSearchResult> response) {
                        GoogleApiSearchResult result = response.body();
                        // getActivity() is checked because the response can arrive after the
                        // fragment has left its activity, and saving the preferences needs that
                        // Context.
                        if (response.isSuccessful() && result != null && result.getItems() != null
                                && !result.getItems().isEmpty() && getActivity() != null) {
                            // The first search result is taken as the channel's live video.
                            String liveVideoId = result.getItems().get(0).getId().getVideoId();
                            videoStreams.updateVideoStreamVideoId(stream.getId(), liveVideoId);
                            AppPreferences.setCachedVideoStreams(getActivity(), videoStreams);
                            // Updating the stream object too makes the play call below use the new
                            // id.
                            stream.setVideoId(liveVideoId);
                        }
                        // Runs for every response, matched or not, so the stream still plays its
                        // stored id; play returns early on an empty id.
                        play(stream, stream.getVideoId());
                    }

                    @Override
                    public void onFailure(Call<GoogleApiSearchResult> call, Throwable t) {
                        Timber.w(t, "findLiveVideo -> search failed");
                        // A failed search falls back to the stored id in the same way.
                        play(stream, stream.getVideoId());
                    }
                });
    }

    private void play(VideoStream stream, String streamVideoId) {
        // Stops on an empty id, and when the fragment isn't added, since getString, the
        // preferences and the child fragment manager all need an attached fragment.
        if (TextUtils.isEmpty(streamVideoId) || !isAdded()) {
            return;
        }

        activeStream = stream;
        videoId = streamVideoId;
        AppPreferences.setActiveVideoStreamId(getActivity(), stream.getId());
        showViewerCount(streamVideoId);

        // On the first play, the player fragment is created and initialized asynchronously, and
        // the videoId stored above is loaded in onInitializationSuccess. Later plays load straight
        // into the ready player.
        if (player == null) {
            playerContainer.setVisibility(View.VISIBLE);
            YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
            playerFragment.initialize(getString(R.string.google_api_android_key), this);
            getChildFragmentManager().beginTransaction().replace(R.id.video_player_container, playerFragment).commit();
        } else {
            player.loadVideo(streamVideoId);
        }

        EventBus.getDefault().post(new EventVideoStreamChosen(streamVideoId, true));
    }

    private void showViewerCount(String streamVideoId) {
        // The body is plain text, and its trimmed value fills the video_stream_viewers string.
        // Failures only log, leaving the view as it was.
        service.getYouTubeService().getVideoStreamPeopleWatchingCount(streamVideoId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // isAdded guards getString and the views once the fragment is gone.
                if (response.isSuccessful() && !TextUtils.isEmpty(response.body()) && isAdded()) {
                    viewersView.setText(getString(R.string.video_stream_viewers, response.body().trim()));
                    viewersView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Timber.w(t, "showViewerCount -> live_stats failed");
            }
        });
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        player = youTubePlayer;
        player.setOnFullscreenListener(this);
        // Fullscreen button presses then reach onFullscreen through the listener set above.
        player.setShowFullscreenButton(true);
        // Loads the id that play stored while the player was initializing.
        if (videoId != null) {
            player.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        Timber.w("YouTube player failed to initialize: %s", result);
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        // Every fullscreen toggle reports the new state together with the current playing state;
        // only entering fullscreen also hands the active stream over.
        EventBus.getDefault().post(new EventVideoStreamButtonClicked(isFullscreen, player.isPlaying()));
        if (isFullscreen) {
            EventBus.getDefault().post(new EventShowVideoInFullscreen(activeStream, player.isPlaying()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUpdateVideoStreams(EventUpdateVideoStreams event) {
        showVideoStreams();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventChangeVideoStreamState(EventChangeVideoStreamState event) {
        if (player != null) {
            // Before the player exists, the requested state is dropped.
            player.setFullscreen(event.isFullScreen());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventFullscreenVideoStreamClosed(EventFullscreenVideoStreamClosed event) {
        // Stored even without a player, so a player that initializes later loads this id.
        videoId = event.getVideoId();
        if (player != null && videoId != null) {
            // loadVideo starts playback when fullscreen closed while playing; cueVideo only
            // prepares the video and leaves it paused.
            if (event.isPlaying()) {
                player.loadVideo(videoId);
            } else {
                player.cueVideo(videoId);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventOrientationChange(EventOrientationChange event) {
        // In landscape the fullscreen activity takes over the video.
        if (event.getOrientation() == Configuration.ORIENTATION_LANDSCAPE && player != null) {
            player.pause();
        }
    }
}
