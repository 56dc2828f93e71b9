/*
 * Shows a full-screen preview of one picked attachment, taken from the companion's shared
 * currentItem, which must be set with setItem before the dialog's view is built. initView clears
 * viewFrame, then branches on the file's type. Images load into a new ImageView, videos play
 * looped in the layout's video view with a media controller, and audio plays through a MediaPlayer
 * behind a placeholder icon. Anything else opens in the WebView. The audio player is kept in
 * audioPlayer so onDestroyView can release it, and the back image dismisses the dialog.
 */
package com.u888.attachmentpicker.ui.view.attachment

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController

import com.u888.attachmentpicker.R
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.databinding.FragmentReviewItemBinding
import com.u888.attachmentpicker.ui.base.BaseDialogFragment
import com.u888.attachmentpicker.ui.extension.apply
import com.u888.attachmentpicker.ui.extension.getFileType
import com.u888.attachmentpicker.ui.extension.load
import com.u888.attachmentpicker.ui.extension.visible
import com.u888.attachmentpicker.ui.model.ItemFileModel

class ReviewItemFragment : BaseDialogFragment<FragmentReviewItemBinding>() {
    override val layoutRes: Int = R.layout.fragment_review_item
    /**
     * Set only in the audio branch so onDestroyView can release it; it stays null for every other
     * file type.
     */
    private var audioPlayer: MediaPlayer? = null

    companion object {
        /**
         * Shared by every instance through the companion, so the value outlives the dialog and the
         * last setItem call decides what any later review shows.
         */
        private var currentItem: ItemFileModel? = null

        fun getItem() = currentItem

        fun setItem(item: ItemFileModel?) {
            currentItem = item
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.apply {
            imageMoreOption.apply {
                // Shown checked and disabled, so the option shows a fixed selected state that
                // cannot be toggled here.
                isChecked = true
                isEnabled = false
            }
            // Clears any view left from an earlier initView run, so rebuilding the view does not
            // stack a second preview on top of the first.
            viewFrame.removeAllViews()
            // With no current item, or an item without a name, the title reads "null", since
            // toString on a null value returns that string.
            textSelectedAlbum.text = currentItem?.name.toString()

            // The labelled apply makes the file this in every branch; nothing is shown when there
            // is no item or it has no file.
            currentItem?.file?.apply file@{
                // A branch is taken when getFileType() equals that entry's values; any type that
                // matches none of them falls to the web view branch.
                when (getFileType()) {
                    FileType.IMAGE.values -> {
                        val imageView = ImageView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            scaleType = ImageView.ScaleType.FIT_XY
                            adjustViewBounds = true
                        }
                        // Uri.fromFile gives a file URI, so the image is read straight from the
                        // file on disk.
                        imageView.load(Uri.fromFile(this))
                        viewFrame.addView(imageView)
                        viewFrame.visible()
                    }

                    FileType.VIDEO.values -> {
                        layoutVideo.visible()

                        val uri = Uri.fromFile(this)
                        playButton.visible()
                        video.setVideoURI(uri)

                        // Looping is set on the player handed to the prepared listener, which
                        // exists only once the video is ready.
                        video.setOnPreparedListener { mediaPlayer ->
                            mediaPlayer.isLooping = true
                        }

                        video.setOnCompletionListener {
                            playButton.visible()
                        }

                        video.start()

                        // The controller's transport controls drive the same video view that the
                        // play button toggles.
                        val mediaController = MediaController(binding.video.context)
                        mediaController.setMediaPlayer(binding.video)
                        binding.video.setMediaController(mediaController)

                        binding.playButton.setOnClickListener {
                            // The button toggles on the current playing state: pausing shows it,
                            // and resuming hides it as INVISIBLE, which keeps its layout space.
                            if (video.isPlaying) {
                                video.pause()
                                playButton.visible()
                            } else {
                                video.start()
                                playButton.visibility = View.INVISIBLE
                            }
                        }
                    }

                    FileType.AUDIO.values -> {
                        // Ensure play button is visible to start playback
                        playButton.visible()

                        // Create a placeholder ImageView for the UI
                        val imageView = ImageView(requireContext()).apply {
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            scaleType = ImageView.ScaleType.FIT_XY
                            adjustViewBounds = true
                        }

                        // Load the placeholder image from drawable
                        imageView.load(R.drawable.ic_audio)

                        // Add the placeholder image to the view frame
                        viewFrame.addView(imageView)
                        viewFrame.visible()

                        // Initialize the MediaPlayer and set the data source; it is released with
                        // the view.
                        val mediaPlayer = MediaPlayer().also { audioPlayer = it }.apply {
                            // also stores the player before setDataSource runs, so onDestroyView
                            // can reach it even if that call throws; this@file is needed because
                            // inside apply this is the MediaPlayer.
                            setDataSource(this@file.path)
                            // Looping is set on the player itself: a second prepared listener
                            // would replace a first one.
                            isLooping = true
                            setOnPreparedListener {
                                // When the audio is prepared, start playing
                                start()
                            }
                            setOnCompletionListener {
                                // When the audio is finished, update the play button
                                playButton.visible()
                            }
                            // Playback starts in the prepared listener above.
                            prepareAsync()
                        }

                        // Set up the play button to play/pause the audio
                        playButton.setOnClickListener {
                            // Same toggle as for video, driven by the player's own playing state.
                            if (mediaPlayer.isPlaying) {
                                mediaPlayer.pause()
                                playButton.visible() // Show play button
                            } else {
                                mediaPlayer.start()
                                playButton.visibility = View.INVISIBLE // Hide play button
                            }
                        }
                    }

                    else -> {
                        val uri = Uri.fromFile(this)
                        webView.visible()
                        webView.apply()
                        webView.loadUrl(uri.toString())
                        val filePath = Uri.fromFile(this).toString()
                        if (extension.equals("txt", true)) {
                            binding.webView.loadUrl(Uri.fromFile(this).toString())
                        } else {
                            val googleDocsUrl = "https://docs.google.com/viewer?url=${Uri.encode(filePath)}&embedded=true"
                            binding.webView.loadUrl(googleDocsUrl)
                        }
                    }
                }
            }
        }
    }

    override fun initAction() {
        super.initAction()
        // Dismisses the dialog; the audio player is then released in onDestroyView.
        binding.imageBack.setOnClickListener { dismiss() }
    }

    override fun onDestroyView() {
        // Released before the superclass tears down the view; clearing the field keeps a later
        // destroy from releasing the same player twice.
        audioPlayer?.release()
        audioPlayer = null
        super.onDestroyView()
    }
}
