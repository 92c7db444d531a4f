package com.brinovan.accurad.raphael.events

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.PhotoSelectorImageCellDisplayItem
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotesAndPhotosTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun show(fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
    }

    @Test
    fun editedNoteIsWhatGetsSavedAndSaveFollowsTheText() {
        val states = mutableListOf<String>()
        val notes = NotesCreatorFragment.newInstance().content("Door left open")
            .onThereIsSomethingToBeSaved { states.add("save") }
            .onNothingToBeSaved { states.add("nothing") }
        show(notes)
        val editText = notes.requireView().findViewById<EditText>(R.id.notesCreatorMultilineEditText)
        assertEquals("Door left open", notes.contentText())

        editText.setText("")
        editText.setText("Door closed at 10:05")

        assertEquals("Door closed at 10:05", notes.contentText())
        assertEquals(listOf("save", "nothing", "save"), states)
    }

    @Test
    fun galleryPhotosAreSelectedAndTheCameraResultIsHandedOn() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val output = File(activity.cacheDir, "capture.jpg")
        val cameraOutputs = mutableListOf<File>()
        val captured = mutableListOf<String>()
        var somethingToAdd = 0
        val selector = PhotosSelectorFragment.newInstance()
            .onNeededData { it.displayItems(listOf("p1", "p2", "p3").map { path -> PhotoSelectorImageCellDisplayItem(path, path) }) }
            .selectedImagePaths(listOf("p3"))
            .onThereIsSomethingToAdd { somethingToAdd++ }
            .createCameraFileOutput { output }
            .onWillShowCamera { cameraOutputs.add(it.second) }
            .onCapturedImageFromCamera { captured.add(it.second) }
        show(selector)
        val grid = selector.childFragmentManager.findFragmentById(R.id.photosSelectorCollectionFragment)!!
            .requireView().findViewById<RecyclerView>(R.id.collectionRecyclerView)
        assertEquals(4, grid.adapter!!.itemCount)
        assertEquals(listOf("p3"), selector.listOfSelectedImagePaths())

        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(200)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        output.writeText("jpeg")
        activity.sendBroadcast(Intent("photo.selector.finished.capturing.image.action"))
        idle()

        assertEquals(listOf("p1", "p3"), selector.listOfSelectedImagePaths())
        assertEquals(1, somethingToAdd)
        assertEquals(listOf(output), cameraOutputs)
        assertEquals(listOf(output.path), captured)
    }
}
