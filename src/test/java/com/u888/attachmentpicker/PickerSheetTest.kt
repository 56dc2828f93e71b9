/*
 * Drives the whole picker sheet through PickerKit.open under Robolectric: gallery permission
 * tiles, albums, the camera round trip, pick limits, the file tab's paging and search, the system
 * document picker and the review screen. Each test gives a scenario its content first (MediaStore
 * rows via addMedia or files in Downloads and storage), then opens the sheet. It taps views and
 * uses pump to wait until a condition holds. Results are read from p.answers, which gets one entry
 * each time the sheet hands back its chosen URIs. Several tests also read framework-private fields
 * by reflection to check that listeners were removed after the sheet or a fragment went away.
 */
package com.u888.attachmentpicker

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
import android.view.View
import android.widget.ImageView
import com.u888.attachmentpicker.PickerKit.addMedia
import com.u888.attachmentpicker.PickerKit.app
import com.u888.attachmentpicker.PickerKit.names
import com.u888.attachmentpicker.PickerKit.pump
import com.u888.attachmentpicker.PickerKit.texts
import com.u888.attachmentpicker.ui.view.adapter.GalleryAdapter
import com.u888.attachmentpicker.ui.view.adapter.viewholder.GalleryMediaViewHolder
import com.u888.attachmentpicker.ui.view.attachment.FileFragment
import com.u888.attachmentpicker.ui.view.attachment.GalleryFragment
import com.u888.attachmentpicker.ui.view.attachment.ReviewItemFragment
import com.u888.attachmentpicker.ui.view.camera.CameraActivity
import com.u888.attachmentpicker.ui.view.widget.LatchPickedAttachmentsView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerSheetTest {
    @After
    fun tearDown() = PickerKit.cleanup()

    /** The listener that a dialog may leave on the activity's window for insets. */
    private fun insetsListener(p: PickerKit.Picker) =
        ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<Any>(p.act.window.decorView, "mListenerInfo"), "mOnApplyWindowInsetsListener")

    /**
     * Each named file is written with one character into the public Downloads folder, which is
     * created if needed; the Files come back in argument order so callers can destructure them.
     */
    private fun downloads(vararg names: String) =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
            .let { d -> names.map { File(d, it).apply { writeText("x") } } }

    // Job 14: permission tiles, granting storage from the tile, albums filter the grid, camera tile -> CameraActivity -> its photo goes to the page.
    @Test
    fun galleryTilesAlbumsAndCamera() {
        PickerKit.installMediaStore()
        addMedia("c1.jpg", 100)
        addMedia("c2.jpg", 200)
        // The screenshot and the video share bucket 2, giving the Screenshots album its count of
        // 2; c1 and c2 fall into addMedia's default bucket, which the menu below shows as Camera
        // (2).
        val shot = addMedia("s.png", 300, bucket = 2, album = "Screenshots")
        val clip = addMedia("v.mp4", 400, bucket = 2, album = "Screenshots", type = MEDIA_TYPE_VIDEO)
        val p = PickerKit.open()
        // Before storage is granted, the grid holds only the camera and gallery permission tiles,
        // in that order.
        var grid = PickerKit.grid(p, 2)
        val tiles = (0..1).map { PickerKit.cell(grid, it).itemView }
        assertEquals(listOf(R.string.picker_allow_camera, R.string.picker_allow_gallery).map(app::getString), tiles.flatMap(::texts))

        tiles[1].performClick()
        PickerKit.answerPrompt(p.act, grant = true)
        grid = PickerKit.grid(p, 5)
        val gallery = PickerKit.tab(p, GalleryFragment::class.java)
        gallery.viewBinding.viewTouchAlbumDropDown.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        // Entries after the first carry their item count; the video count covers all albums, and
        // index 2 is Screenshots.
        assertEquals(listOf("All photos and videos", "All videos (1)", "Screenshots (2)", "Camera (2)"), (0 until menu.size()).map { "${menu.getItem(it).title}" })
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).onMenuItemClickListener.onMenuItemClick(menu.getItem(2))
        // Inside the album the camera tile stays first and the video (400) comes before the
        // screenshot (300), newest first.
        pump("album grid") { (grid.adapter as GalleryAdapter).snapshot().items.map { it.uri } == listOf(Uri.EMPTY, clip, shot) }
        // The dropdown label shows the album name without its count.
        assertEquals("Screenshots", gallery.viewBinding.viewTouchAlbumDropDown.text.toString())

        // The camera tile asks for its own permission before CameraActivity is started for a
        // result.
        PickerKit.cell(grid, 0).itemView.performClick()
        PickerKit.answerPrompt(p.act, grant = true)
        val camera = shadowOf(p.act).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, camera.intent.component?.className)
        // This URI is not in the fake MediaStore, so the answer shows the camera result is passed
        // through unchanged.
        val photo = Uri.parse("content://media/external/images/media/99")
        shadowOf(p.act).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra(CameraActivity.RESULT_URI, photo))
        pump("camera answer") { p.answers.size == 1 }
        assertEquals(listOf(photo), p.answers[0]!!.toList())
    }

    // Job 14 / rule: picks are numbered in order, the 6th over the limit of 5 is refused with a message, an unpick renumbers, the latch sends in order.
    @Test
    fun pickOrderLimitAndUnpick() {
        PickerKit.installMediaStore()
        // Reversed, media[0] is m6, the newest, which fills cell 1 because cell 0 is the camera
        // tile; cell i holds media[i − 1].
        val media = (1..6).map { addMedia("m$it.jpg", it * 100L) }.reversed()
        val p = PickerKit.open(*PickerKit.MEDIA)
        val grid = PickerKit.grid(p, 7)
        // Cell 0 is skipped because it is the camera tile and has no order badge.
        fun badges() = (1..6).map { (PickerKit.cell(grid, it) as GalleryMediaViewHolder).viewBinding.textPickedOrder.text.toString() }
        (1..6).forEach { PickerKit.pick(grid, it) }
        // Cells 1 to 5 get badges 1 to 5; the sixth pick is refused, so cell 6 stays blank.
        assertEquals(listOf("1", "2", "3", "4", "5", ""), badges())
        val limit = app.getString(R.string.picker_pick_limit_reached, 5)
        // The message is looked for anywhere in the sheet dialog's window, not in the grid.
        pump("limit message") { limit in texts(p.sheet.requireDialog().window!!.decorView) }

        // Picking an already picked cell unpicks it; cells 1, 3, 4 and 5 then renumber to 1, 2, 3,
        // 4, and the refused cell 6 stays unpicked.
        PickerKit.pick(grid, 2)
        pump("renumbered") { badges() == listOf("1", "", "2", "3", "4", "") }
        p.overlays.filterIsInstance<LatchPickedAttachmentsView>().single().performClick()
        pump("answer") { p.answers.size == 1 }
        // The answer follows pick order: cells 1, 3, 4 and 5, that is media[0], media[2], media[3]
        // and media[4].
        assertEquals(listOf(media[0], media[2], media[3], media[4]), p.answers[0]!!.toList())
        pump("sheet gone, its insets listener too") { !p.sheet.isAdded && insetsListener(p) == null }
    }

    // Job 15: Downloads + first storage page, load more on scroll, accent-insensitive search, system picker (capped at the limit) to the page.
    @Test
    fun fileTabPagesSearchesAndOpensSystemPicker() {
        downloads("Báo cáo.pdf")
        val root = Environment.getExternalStorageDirectory()
        (0 until 30).forEach { File(root, "f%02d.txt".format(it)).writeText("x") }
        val p = PickerKit.open(*PickerKit.MEDIA)
        val files = PickerKit.tab(p, FileFragment::class.java)
        val list = files.viewBinding.listFileItem
        // Loading rows have a null name, hence the == true test; the Downloads file starts with
        // "B" and is never counted.
        fun fs() = names(list).filter { it?.startsWith("f") == true }.toSet()
        // Besides the row count, the wait requires laid-out children and no pending layout, so
        // that the scroll below reaches the list.
        pump("first page") { names(list).size == 22 && list.childCount > 0 && !list.isLayoutRequested }
        assertTrue("Báo cáo.pdf" in names(list) && fs().size < 30)
        // Scrolling far past the end reaches the last row, which triggers loading the next storage
        // page.
        list.scrollBy(0, 100_000)
        pump("next page") { fs().size == 30 }

        // The query has no accents yet must match "Báo cáo.pdf", and only it; no f*.txt name
        // contains "bao cao".
        files.viewBinding.inputSearch.setText("bao cao")
        pump("search") { names(list).toSet() == setOf("Báo cáo.pdf") }

        files.viewBinding.imageMoreSearch.performClick()
        val sent = shadowOf(p.act).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT to "*/*", sent.action to sent.type)
        assertTrue(sent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val picked = (1..6).map { Uri.parse("content://docs/$it") }
        // Six URIs go into one ClipData: the first as the initial item, the other five added after
        // it.
        val clip = ClipData.newRawUri("", picked[0]).apply { picked.drop(1).forEach { addItem(ClipData.Item(it)) } }
        shadowOf(p.act).receiveResult(sent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        pump("answer") { p.answers.size == 1 }
        // Only the first five survive, in their ClipData order; the sixth is over the limit of 5.
        assertEquals(picked.take(5), p.answers[0]!!.toList())
        pump("file tab gone") { files.view == null }
        // Reads the decor view's tree observer list of global layout listeners by reflection; the
        // check passes if no listener whose class name starts with FileFragment's is left after
        // the tab is gone.
        val layouts = ReflectionHelpers.getField<List<*>>(ReflectionHelpers.getField<Any>(p.act.window.decorView.viewTreeObserver, "mOnGlobalLayoutListeners"), "mData")
        assertTrue(layouts.none { it!!.javaClass.name.startsWith(FileFragment::class.java.name) })
    }

    // Job 16: a file row's details open the review: image, looping video, audio with play/pause, txt in the WebView, others via Google Docs.
    @Test
    fun reviewShowsEachKindOfFile() {
        // The five files come back in argument order, so the destructured names match the files
        // written.
        val (pic, clip, song, notes, doc) = downloads("pic.jpg", "clip.mp4", "song.mp3", "notes.txt", "doc.pdf")
        System.setProperty(PickerKit.PLAYER_STATES, "EMULATE")
        // The song is given a duration of 60,000 ms and no preparation delay, so the shadow player
        // can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.path), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val p = PickerKit.open(*PickerKit.MEDIA)
        val files = PickerKit.tab(p, FileFragment::class.java)
        val list = files.viewBinding.listFileItem
        pump("rows") { names(list).containsAll(listOf("pic.jpg", "doc.pdf")) }
        fun review(f: File): ReviewItemFragment {
            PickerKit.rows(list)[names(list).indexOf(f.name)]!!.viewBinding.layoutDetail.performClick()
            var r: ReviewItemFragment? = null
            // The review opens as a child fragment of the file tab; the wait ends when exactly one
            // exists and its view has been created.
            pump("review of ${f.name}") { r = files.childFragmentManager.fragments.filterIsInstance<ReviewItemFragment>().singleOrNull(); r?.view != null }
            assertEquals(f.name, r!!.binding.textSelectedAlbum.text.toString())
            return r!!
        }
        // Closing uses the review's back button and waits until the fragment is removed, so the
        // next review() finds a single fragment again.
        fun ReviewItemFragment.close() { binding.imageBack.performClick(); pump("closed") { !isAdded } }

        review(pic).apply { assertTrue(binding.viewFrame.getChildAt(0) is ImageView && binding.viewFrame.isShown) }.close()
        review(clip).apply {
            assertTrue(binding.layoutVideo.isShown)
            assertEquals(Uri.fromFile(clip).toString(), shadowOf(binding.video).videoURIString)
        }.close()
        val players = ArrayList<MediaPlayer>()
        // Registered only now, the listener records just the players created from here on, so the
        // song's review is the only source.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        review(song).apply {
            assertTrue(binding.viewFrame.getChildAt(0) is ImageView)
            PickerKit.settle()
            assertTrue("the track loops", players.single().isLooping)
            // The track starts playing on its own after preparation, so the first click pauses it
            // and shows the button; the second click resumes it and hides the button again.
            binding.playButton.performClick()
            assertEquals("a playing track pauses", View.VISIBLE, binding.playButton.visibility)
            binding.playButton.performClick()
            assertEquals(View.INVISIBLE, binding.playButton.visibility)
        }.close()
        // Plain text goes straight into the WebView as the file URI.
        review(notes).apply { assertEquals(Uri.fromFile(notes).toString(), shadowOf(binding.webView).lastLoadedUrl) }.close()
        review(doc).apply {
            // Uri.encode escapes the file URI's colon and slashes, so the whole URI becomes one
            // url query value.
            assertEquals("https://docs.google.com/viewer?url=${Uri.encode(Uri.fromFile(doc).toString())}&embedded=true", shadowOf(binding.webView).lastLoadedUrl)
        }.close()
        // Checked only after all five reviews, so none of the image, video, audio or web reviews
        // may leave its insets listener behind.
        assertNull("a closed review leaves no insets listener", insetsListener(p))
    }
}
