/*
 * Checks the picker's data and adapter rules under Robolectric, without opening the sheet: paging
 * of gallery media, the storage-walk file repository, the base view model's error path and the
 * file list adapter. Media tests first call PickerKit.installMediaStore() and then add rows with
 * addMedia, whose second argument orders them newest first. The file test writes real files under
 * the emulated external storage. Each test builds its own repository, source or adapter and reads
 * results back directly or through a RecyclerView.
 */
package com.u888.attachmentpicker

import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
import android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
import androidx.paging.PagingSource.LoadParams.Append
import androidx.paging.PagingSource.LoadParams.Refresh
import androidx.paging.PagingSource.LoadResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.u888.attachmentpicker.PickerKit.addMedia
import com.u888.attachmentpicker.PickerKit.app
import com.u888.attachmentpicker.PickerKit.names
import com.u888.attachmentpicker.data.enumeration.FileType
import com.u888.attachmentpicker.data.repository.DefaultFileRepository
import com.u888.attachmentpicker.data.repository.DefaultMediaRepository
import com.u888.attachmentpicker.data.response.MediaResponse
import com.u888.attachmentpicker.data.response.MediaResponse.MediaType
import com.u888.attachmentpicker.data.response.SuspensionResult
import com.u888.attachmentpicker.data.source.MediasPagingSource
import com.u888.attachmentpicker.ui.base.BaseViewModel
import com.u888.attachmentpicker.ui.model.ItemFileModel
import com.u888.attachmentpicker.ui.view.adapter.FileAdapter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickerRulesTest {
    /**
     * JUnit runs this after every test, passed or failed, so PickerKit.cleanup() runs even when an
     * assertion throws.
     */
    @After
    fun tearDown() = PickerKit.cleanup()

    // Rule: MediasPagingSource pages are 1-based, newest first; prev/next keys; an empty page ends paging; album filter; audio left out.
    @Test
    fun mediasPagingSourceKeys() = runBlocking {
        PickerKit.installMediaStore()
        // Buckets follow 1 + it % 2, so m1, m3 and m5 land in bucket 2 and m2 and m4 in bucket 1;
        // reversing gives m = [m5, m4, m3, m2, m1], the expected newest-first order.
        val m = (1..5).map { addMedia("m$it.jpg", it * 100L, bucket = 1L + it % 2) }.reversed()
        // The audio row is the newest of all, so it would head page 1 if audio were not left out.
        addMedia("song.mp3", 600, type = MEDIA_TYPE_AUDIO)
        val repo = DefaultMediaRepository(app)
        val all = MediasPagingSource(repo, arrayOf(MediaType.Image, MediaType.Video))
        // The cast fails the test with a ClassCastException whenever load returns an error or
        // invalid result instead of a page.
        fun LoadResult<Int, MediaResponse>.keys() = (this as LoadResult.Page).let { Triple(it.prevKey, it.data.map { d -> d.uri }, it.nextKey) }
        // A Refresh with a null key loads page 1, so prevKey is null and nextKey is 2.
        assertEquals(Triple(null, m.take(2), 2), all.load(Refresh(null, 2, false)).keys())
        assertEquals(Triple(1, m.subList(2, 4), 3), all.load(Append(2, 2, false)).keys())
        // Page 3 holds only m1, one row short of the load size, yet nextKey is still 4; a short
        // page does not end paging.
        assertEquals(Triple(2, m.subList(4, 5), 4), all.load(Append(3, 2, false)).keys())
        assertEquals(Triple(3, emptyList<Uri>(), null), all.load(Append(4, 2, false)).keys())
        val album = MediasPagingSource(repo, arrayOf(MediaType.Image, MediaType.Video), 1)
        // Bucket 1 holds m4 and m2, which are m[1] and m[3]; nextKey stays 2 although only 2 of
        // the 10 requested rows came back.
        assertEquals(Triple(null, listOf(m[1], m[3]), 2), album.load(Refresh(null, 10, false)).keys())
    }

    // Rule: a gallery video of 2 GiB or more keeps its size.
    @Test
    fun bigVideoKeepsItsSize() = runBlocking {
        PickerKit.installMediaStore()
        // 3,000,000,000 is above Int.MAX_VALUE (2,147,483,647), so a 32-bit size would wrap to a
        // negative number here.
        addMedia("big.mp4", 100, type = MEDIA_TYPE_VIDEO, size = 3_000_000_000L)
        val page = DefaultMediaRepository(app).getGalleryMedias(1, 10) as SuspensionResult.Success
        assertEquals(3_000_000_000L, page.data.single().size.toLong())
    }

    // Rule: with the default failure handler, a failed executeSuspensionResult reaches errorObs.
    @Test
    fun defaultFailureHandlerPostsTheError() {
        val error = IllegalStateException("no media")
        val seen = ArrayList<Throwable>()
        // The anonymous subclass overrides nothing, so the base class's default failure handling
        // is what gets tested.
        val vm = object : BaseViewModel() {}
        vm.errorObs.observeForever { seen += it }
        vm.executeSuspensionResult<Unit>({ SuspensionResult.Failure(error) }) {}
        // Robolectric's main looper is paused, so the posted error reaches the observer only once
        // queued main-thread tasks are run here.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Throwable>(error), seen)
    }

    // Rule: DefaultFileRepository gives Downloads then 20-file pages of the storage walk (no overlap), filtered by type; the end is empty; a refetch restarts.
    @Test
    fun fileRepositoryPagesTheStorageWalk() = runBlocking {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        File(downloads, "d.png").writeText("x")
        val root = Environment.getExternalStorageDirectory()
        (0 until 25).forEach { File(root, "i%02d.jpg".format(it)).writeText("x") }
        // The text file sits beside the images so the IMAGE filter has something to drop.
        File(root, "t.txt").writeText("x")
        val repo = DefaultFileRepository(app)
        suspend fun fetch(next: Boolean) = (repo.fetchData(FileType.IMAGE, next) as SuspensionResult.Success).data.files.map { it.name }
        val first = fetch(false)
        // 21 = d.png from Downloads plus the 20 files of the first walk page.
        assertEquals("d.png" to 21, first[0] to first.size)
        // drop(1) removes d.png, so walk holds only the walk pages: 20 files, then the rest.
        val walk = first.drop(1) + fetch(true)
        assertEquals((0 until 25).map { "i%02d.jpg".format(it) }.toSet(), walk.filter { it.startsWith("i") }.toSet())
        // A name seen twice would mean the two pages overlap.
        assertEquals(walk.size, walk.toSet().size)
        assertEquals(emptyList<String>(), fetch(true))
        // fetch(false) after the end must return the same names in the same order as the first
        // call.
        assertEquals(first, fetch(false))
    }

    // Rule: FileAdapter placeholder rows: item 0 selects, item 1 opens Downloads (with a back row), item 2 does nothing; loading rows stack.
    @Test
    fun fileAdapterPlaceholderRows() {
        val placeholders = (0..2).map { "Default Item $it" }
        val adapter = FileAdapter().apply { placeholders.forEachIndexed { i, n -> addItem(ItemFileModel(i, n, "", "", File(""))) } }
        // The adapter creates row views only once a RecyclerView with a layout manager hosts it.
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        val selected = ArrayList<String>()
        adapter.onSelect = { selected += it.name; true }
        // The Downloads rows are stored but stay hidden until item 1 is tapped.
        adapter.addDataDownload(listOf(ItemFileModel(3, "a.pdf", "pdf", "/d/a.pdf", File("/d/a.pdf"))))
        // Rows are found by name in the current list, so the lookup follows whatever the adapter
        // shows after each tap.
        fun tap(name: String) = PickerKit.rows(list)[names(list).indexOf(name)]!!.viewBinding.itemFileBrowserImgIcon.performClick()

        tap("Default Item 2")
        assertEquals(placeholders to emptyList<String>(), names(list) to selected)
        tap("Default Item 0")
        assertEquals(listOf("Default Item 0"), selected)
        tap("Default Item 1")
        assertEquals(listOf("ITEM_BACK_DOWNLOAD", "a.pdf"), names(list))
        tap("a.pdf")
        assertEquals(listOf("Default Item 0", "a.pdf"), selected)
        tap("ITEM_BACK_DOWNLOAD")
        assertEquals(placeholders, names(list))
        // Two true calls and one false call leave 2 − 1 = 1 loading row, which names() reports as
        // a null after the placeholders.
        adapter.setLoading(true)
        adapter.setLoading(true)
        adapter.setLoading(false)
        assertEquals(placeholders + null, names(list))
    }

    // Rule: FileAdapter.updateItem replaces the row shown at that position, also while filtered.
    @Test
    fun fileAdapterUpdatesTheFilteredRow() {
        val adapter = FileAdapter().apply { listOf("a.pdf", "b.txt").forEachIndexed { i, n -> addItem(ItemFileModel(i, n, "", "", File(n))) } }
        // Only b.txt matches "b", so position 0 of the filtered list is b.txt and not a.pdf.
        adapter.filter("b")
        adapter.updateItem(0, ItemFileModel(1, "c.txt", "", "", File("c.txt")))
        adapter.filter("")
        // The adapter is attached only after the filter is cleared, so the rows read show the full
        // list with b.txt replaced by c.txt.
        val list = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app); this.adapter = adapter }
        assertEquals(listOf("a.pdf", "c.txt"), names(list))
    }
}
