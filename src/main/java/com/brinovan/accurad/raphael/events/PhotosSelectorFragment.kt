/*
 * Shows a photo picker: a three-column grid, inside a child CollectionFragment, with a camera cell
 * first, then image cells and an optional loading cell at the end. The host wires it up through
 * chained setters that return the fragment, and it receives callbacks when data is needed, when
 * the selection turns empty or non-empty, and when the camera should open or has produced a file.
 * Items and preselected paths sent before the fragment is resumed are held in fields and applied
 * in onResume. The flags isNeededData and isLoadingData decide whether onNeededData fires. A
 * broadcast receiver, registered in onViewCreated and removed in onDestroyView, reports the camera
 * output file once it exists.
 */
package com.brinovan.accurad.raphael.events

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinovan.accurad.raphael.R
import com.brinovan.accurad.raphael.models.PhotoSelectorCameraCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotoSelectorImageCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotoSelectorLoadingCellDisplayItem
import com.brinovan.accurad.raphael.models.PhotosSelectorDisplayItem
import com.brinovan.accurad.raphael.shared.CollectionFragment
import com.brinovan.accurad.raphael.shared.CollectionFragmentAdapter
import com.brinovan.accurad.raphael.shared.GridSpacingItemDecoration
import com.brinovan.accurad.raphael.shared.dpToPx
import com.brinovan.accurad.raphael.shared.log
import com.bumptech.glide.Glide
import java.io.File

/**
 * Every public configuration method returns this, so calls can be chained; the grid state lives in
 * the adapter's items, whose isSelected flags are changed in place.
 */
class PhotosSelectorFragment : Fragment() {

    /**
     * Holds items that arrive while the fragment is not resumed; handleDisplayItems applies them
     * and then clears this field.
     */
    private var displayItems: List<PhotosSelectorDisplayItem>? = null

    /**
     * Assigned only in onViewCreated, and only if the child collection view exists, so the private
     * helpers check isAdapterInitialized first.
     */
    private lateinit var adapter: CollectionFragmentAdapter<PhotosSelectorDisplayItem, PhotosSelectorCellViewHolder>

    /**
     * Paths to mark as selected once image cells are present; cleared after the first non-empty
     * item list is applied.
     */
    private var selectedImagePaths: List<String>? = null

    /**
     * Both branches return the fragment: the resumed branch replaces the grid at once, and the
     * other branch buffers the list for onResume.
     */
    fun displayItems(list: List<PhotosSelectorDisplayItem>) = when {
        isResumed -> updateItemsOfCollectionFragmentWith(list)
        else -> this.also { displayItems = list }
    }

    /**
     * While resumed, the paths are applied only if image cells are already loaded, because the
     * update returns early while isNeededData is true.
     */
    fun selectedImagePaths(list: List<String>) = when {
        isResumed -> updateItemsForSelectedImagePathsWith(list)
        else -> this.also { selectedImagePaths = list }
    }

    /**
     * Selection is read back from the adapter in grid order, and the safe cast skips camera and
     * loading cells; calling this before onViewCreated touches the uninitialized lateinit adapter
     * and throws.
     */
    fun listOfSelectedImagePaths(): List<String> = (0 until adapter.itemCount)
        .mapNotNull { adapter.itemAt(it) as? PhotoSelectorImageCellDisplayItem }
        .filter { it.isSelected }
        .map { it.path }

    /**
     * Stays true until a non-empty item list is applied; while it is true, the fragment asks the
     * host for data and skips preselection.
     */
    private var isNeededData = true
    /**
     * Keeps repeated resumes from sending more onNeededData requests while the first one is still
     * pending; it is reset only when a non-empty list arrives.
     */
    private var isLoadingData = false
    /**
     * Last selection state reported to the host; it starts as true, so the first check with
     * nothing selected fires onThereIsNothingToAdd once.
     */
    private var isThereSomethingToAdd = true

    /**
     * The host answers this request by calling displayItems with the loaded items.
     */
    private var onNeededData: ((PhotosSelectorFragment) -> Unit)? = null

    fun onNeededData(callback: (PhotosSelectorFragment) -> Unit) = this
        .also { this.onNeededData = callback }

    fun showLoadingView() = insertLoadingCell()

    fun hideLoadingView() = removeLoadingCell()

    private var onThereIsSomethingToAdd: ((PhotosSelectorFragment) -> Unit)? = null

    fun onThereIsSomethingToAdd(callback: (PhotosSelectorFragment) -> Unit) = this
        .also { this.onThereIsSomethingToAdd = callback }

    private var onThereIsNothingToAdd: ((PhotosSelectorFragment) -> Unit)? = null

    fun onThereIsNothingToAdd(callback: (PhotosSelectorFragment) -> Unit) = this
        .also { this.onThereIsNothingToAdd = callback }

    /**
     * Gets the file the camera should write to, so the host can launch the capture.
     */
    private var onWillShowCamera: ((Pair<PhotosSelectorFragment, File>) -> Unit)? = null

    fun onWillShowCamera(callback: (Pair<PhotosSelectorFragment, File>) -> Unit) = this
        .also { this.onWillShowCamera = callback }

    /**
     * Gets the path of the output file after the finished-capturing broadcast, and only if that
     * file exists.
     */
    private var onCapturedImageFromCamera: ((Pair<PhotosSelectorFragment, String>) -> Unit)? = null

    fun onCapturedImageFromCamera(callback: (Pair<PhotosSelectorFragment, String>) -> Unit) = this
        .also { this.onCapturedImageFromCamera = callback }

    /**
     * Returning null, or never setting this, means the camera flow stops without any callback.
     */
    private var createCameraFileOutput: ((PhotosSelectorFragment) -> File?)? = null

    fun createCameraFileOutput(block: (PhotosSelectorFragment) -> File?) = this
        .also { this.createCameraFileOutput = block }

    /**
     * Fires when a permission is denied or when the system suggests showing a rationale.
     */
    private var onWillShowPermissionInfoMessage: ((PhotosSelectorFragment) -> Unit)? = null

    fun onWillShowPermissionInfoMessage(block: (PhotosSelectorFragment) -> Unit) = this
        .also { this.onWillShowPermissionInfoMessage = block }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_photos_selector, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the child fragment or its view is missing, nothing is set up and every guarded method
        // does nothing.
        collectionView()?.apply {
            adapter = photosSelectorAdapter()
                .onSelect { item ->
                    when (item) {
                        is PhotoSelectorImageCellDisplayItem -> {
                            // The cell is found by id rather than by its bound position, so
                            // inserts and removals since binding do not hit the wrong cell; a
                            // missing item is ignored.
                            val index = this@PhotosSelectorFragment.adapter.lastIndexOfItemWith { it.id == item.id }
                            if (index < 0) return@onSelect
                            item.isSelected = !item.isSelected
                            this@PhotosSelectorFragment.adapter.updateItemAt(index)
                            // A toggle can take the selection from empty to non-empty or back,
                            // which the host may need to hear about.
                            handleIfThereIsSomethingToAdd()
                        }
                        is PhotoSelectorCameraCellDisplayItem -> askPermissionToGetImageFromCamera()
                    }
                }
                .also { this@PhotosSelectorFragment.adapter = it }
            itemAnimator = null
            // The span count of 3 must match the one given to the spacing decoration below.
            layoutManager = GridLayoutManager(view.context, 3)
            addItemDecoration(GridSpacingItemDecoration(3, dpToPx(6)))
        }

        // Registration is tied to the view's lifetime and paired with unregisterObservers in
        // onDestroyView.
        registerObservers()
    }

    override fun onResume() {
        super.onResume()

        // Runs before the data request, so buffered items clear isNeededData first and no needless
        // onNeededData fires.
        handleDisplayItems()

        // No runtime permission is requested here; the call goes straight to
        // onAllowedToReadImages, which asks only if no data is loaded and none is loading.
        askPermissionToGetImagesFromGallery()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty result, as from an interrupted request, counts as denied.
        val areAllGranted = when (grantResults.isEmpty()) {
            true -> false
            else -> grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        }

        when (requestCode) {
            // reading images from the gallery
            PHOTO_SELECTOR_GALLERY_PERMISSION_REQUEST_CODE -> when {
                areAllGranted -> onAllowedToReadImages()
                else -> onWillShowPermissionInfoMessage?.invoke(this)
            }
            // using the camera
            PHOTO_SELECTOR_CAMERA_PERMISSION_REQUEST_CODE -> when {
                areAllGranted -> onAllowedToUseCamera()
                else -> onWillShowPermissionInfoMessage?.invoke(this)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters before super so the receiver is removed while the context is still attached.
        unregisterObservers()

        super.onDestroyView()
    }

    private fun collectionFragment() = childFragmentManager
        .findFragmentById(R.id.photosSelectorCollectionFragment) as? CollectionFragment

    private fun collectionView() = collectionFragment()?.collectionView()

    /**
     * A camera cell is always put at index 0, ahead of the items; for example, 5 images give 6
     * cells, and an empty list leaves only the camera cell with isNeededData still true.
     */
    private fun updateItemsOfCollectionFragmentWith(items: List<PhotosSelectorDisplayItem>): PhotosSelectorFragment = this.also {
        if (!isAdapterInitialized()) return@also

        isNeededData = items.isEmpty()

        adapter.apply {
            removeAllItems()
            insertItems(
                items = listOf(
                    listOf(PhotoSelectorCameraCellDisplayItem("camera-cell-id")),
                    items
                ).flatten(),
                index = 0
            )
        }

        // Preselection waits until image cells exist and then uses the stored paths only once.
        val shouldCheckImageCells = !isNeededData
        if (shouldCheckImageCells) {
            selectedImagePaths?.let { updateItemsForSelectedImagePathsWith(it) }
            selectedImagePaths = null
            isLoadingData = false
        }

        handleIfThereIsSomethingToAdd()
    }

    /**
     * Selection is only added, never cleared: cells whose path is not in imagePaths keep their
     * current state.
     */
    private fun updateItemsForSelectedImagePathsWith(imagePaths: List<String>) = this.also {
        if (!isAdapterInitialized()) return@also
        if (isNeededData) return@also

        (0 until adapter.itemCount).onEach { index ->
            adapter.itemAt(index)?.let {
                when (it) {
                    is PhotoSelectorImageCellDisplayItem -> {
                        val isSelected = imagePaths.contains(it.path)
                        if (isSelected) {
                            it.isSelected = true
                            adapter.updateItemAt(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the state flips to non-empty, and false when it is unchanged or flips
     * to empty; callbacks fire only on a change.
     */
    private fun handleIfThereIsSomethingToAdd(): Boolean {
        val newIsThereSomethingToAdd = listOfSelectedImagePaths().isNotEmpty()
        if (newIsThereSomethingToAdd == isThereSomethingToAdd) return false

        isThereSomethingToAdd = newIsThereSomethingToAdd

        return newIsThereSomethingToAdd.also {
            when {
                it -> onThereIsSomethingToAdd?.invoke(this)
                else -> onThereIsNothingToAdd?.invoke(this)
            }
        }
    }

    private fun askPermissionToGetImagesFromGallery() = this.also {
        onAllowedToReadImages()
    }

    private fun askPermissionToGetImageFromCamera() = this.also {
        val permissions = when {
            // Below API 29, WRITE_EXTERNAL_STORAGE is requested together with CAMERA.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            // we do not need permission WRITE_EXTERNAL_STORAGE on API 29+
            else -> listOf(Manifest.permission.CAMERA)
        }
        // With no context attached, the permissions count as not granted, and the flow goes on to
        // the rationale or request branch.
        val areAllGranted = context?.let { context ->
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        } ?: false
        when {
            areAllGranted -> onAllowedToUseCamera()
            // When a rationale is suggested, the host's message is shown instead of a system
            // request.
            permissions.any { shouldShowRequestPermissionRationale(it) } ->
                onWillShowPermissionInfoMessage?.invoke(this)
            else -> requestPermissions(permissions.toTypedArray(), PHOTO_SELECTOR_CAMERA_PERMISSION_REQUEST_CODE)
        }
    }

    /**
     * Buffered items go first, so image cells exist before the buffered paths are applied.
     */
    private fun handleDisplayItems() = this.also {
        displayItems?.let { updateItemsOfCollectionFragmentWith(it) }
        selectedImagePaths?.let { updateItemsForSelectedImagePathsWith(it) }
        displayItems = null
        // An empty grid with nothing buffered gets an empty list through displayItems, which, when
        // applied directly, leaves just the camera cell.
        if (isAdapterInitialized() && adapter.itemCount == 0) displayItems(emptyList())
        handleIfThereIsSomethingToAdd()
    }

    /**
     * The loading cell is appended after all images; every call appends another one.
     */
    private fun insertLoadingCell() = this.also {
        if (!isAdapterInitialized()) return@also

        PhotoSelectorLoadingCellDisplayItem("loading-cell-id").also {
            adapter.insert(it, adapter.itemCount)
        }
    }

    /**
     * Every loading cell is removed, so repeated showLoadingView calls are undone by one hide.
     */
    private fun removeLoadingCell() = this.also {
        if (!isAdapterInitialized()) return@also

        (0 until adapter.itemCount)
            .filter { index -> adapter.itemAt(index) is PhotoSelectorLoadingCellDisplayItem }
            // remove from the end so earlier removals don't shift the remaining indexes
            .reversed()
            .onEach { adapter.removeItemAt(it) }
    }

    /**
     * Set just before the camera is shown; the receiver reads it when the finished-capturing
     * broadcast arrives.
     */
    private var cameraFileOutput: File? = null

    private var observerOnFinishedCapturingImage: BroadcastReceiver? = null

    /**
     * The intent's contents are ignored; the only check is that the stored output file exists.
     */
    private fun createObserverOnFinishedCapturingImage() =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                cameraFileOutput?.let {
                    if (it.exists()) onCapturedImageFromCamera?.invoke(Pair(this@PhotosSelectorFragment, it.path))
                }
            }
        }

    private fun unregisterObservers() = this.also {
        // The field is cleared afterward, so a second call does nothing.
        observerOnFinishedCapturingImage?.let { context?.unregisterReceiver(it) }
        observerOnFinishedCapturingImage = null
    }

    private fun registerObservers() = this.also {
        context?.let { context ->
            observerOnFinishedCapturingImage = createObserverOnFinishedCapturingImage().also {
                // The literal equals PHOTO_SELECTOR_FINISHED_CAPTURING_IMAGE_ACTION, the action
                // the capture side must broadcast.
                context.registerReceiver(it, IntentFilter("photo.selector.finished.capturing.image.action"))
            }
        }
    }

    private fun onAllowedToUseCamera() = this.also {
        // The file is stored before the host is told, so the receiver can find it when the capture
        // finishes.
        createCameraFileOutput?.invoke(this@PhotosSelectorFragment)?.let {
            cameraFileOutput = it
            onWillShowCamera?.invoke(Pair(this@PhotosSelectorFragment, it))
        }
    }

    private fun onAllowedToReadImages() = this.also {
        when {
            // A request is sent only when no non-empty list has arrived and no request is still
            // open.
            isNeededData && !isLoadingData -> {
                isLoadingData = true
                onNeededData?.invoke(this)
            }
        }
    }

    private fun isAdapterInitialized() = ::adapter.isInitialized

    companion object {
        @JvmStatic fun newInstance() = PhotosSelectorFragment()
    }

}

/**
 * The action the finished-capturing broadcast must carry to reach the receiver registered above.
 */
internal const val PHOTO_SELECTOR_FINISHED_CAPTURING_IMAGE_ACTION = "photo.selector.finished.capturing.image.action"

/**
 * These codes tell the two permission flows apart in onRequestPermissionsResult.
 */
private const val PHOTO_SELECTOR_GALLERY_PERMISSION_REQUEST_CODE = 4234
private const val PHOTO_SELECTOR_CAMERA_PERMISSION_REQUEST_CODE = 4235

/**
 * These three distinct view types pick the layout and holder for each kind of cell.
 */
private const val PHOTO_SELECTOR_IMAGE_CELL_ITEM_VIEW_TYPE = 5000
private const val PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE = 5001
private const val PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE = 5002

/**
 * Builds the grid adapter; it maps camera, loading and all other items to their own view types,
 * and sends clicks on camera and image cells to onSelect.
 */
internal fun photosSelectorAdapter():
        CollectionFragmentAdapter<PhotosSelectorDisplayItem, PhotosSelectorCellViewHolder> =

        object : CollectionFragmentAdapter<PhotosSelectorDisplayItem, PhotosSelectorCellViewHolder>() {

            init {
                clickDelay.delay(100)
            }

            // Any item that is not a camera or loading cell, null included, is treated as an image
            // cell.
            override fun getItemViewType(position: Int): Int {
                val item = itemAt(position)
                return when (item) {
                    is PhotoSelectorCameraCellDisplayItem -> PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE
                    is PhotoSelectorLoadingCellDisplayItem -> PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE
                    else -> PHOTO_SELECTOR_IMAGE_CELL_ITEM_VIEW_TYPE
                }
            }

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): PhotosSelectorCellViewHolder {
                return when (viewType) {
                    PHOTO_SELECTOR_CAMERA_CELL_ITEM_VIEW_TYPE -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_camera, parent, false)

                        val holder = PhotoSelectorCameraCellViewHolder(view)
                        view.setOnClickListener {
                            clickDelay.perform {
                                // The position is read when the click happens, not at bind time,
                                // so it reflects later inserts and removals.
                                val position = holder.adapterPosition
                                itemAt(position)?. also { onSelect?.invoke(it) }
                            }
                        }
                        holder
                    }

                    // Loading cells get no click listener, so they never reach onSelect.
                    PHOTO_SELECTOR_LOADING_CELL_ITEM_VIEW_TYPE -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_loading, parent, false)

                        PhotoSelectorLoadingCellViewHolder(view)
                    }

                    else -> {
                        val view = LayoutInflater
                            .from(parent.context)
                            .inflate(R.layout.cell_photo_selector_image, parent, false)

                        val holder = PhotoSelectorImageCellViewHolder(view)
                        view.setOnClickListener {
                            clickDelay.perform {
                                val position = holder.adapterPosition
                                itemAt(position)?. also { onSelect?.invoke(it) }
                            }
                        }
                        holder
                    }
                }
            }

            // Only image cells need binding; camera and loading cells show static layouts.
            override fun onBindViewHolder(holder: PhotosSelectorCellViewHolder, position: Int) {
                val item = itemAt(position)

                if (holder is PhotoSelectorImageCellViewHolder && item is PhotoSelectorImageCellDisplayItem) {
                    val context = holder.imageView.context
                    if (context != null) {
                        log("photo position=${position}, path=${item.path}")

                        // The stored path string is parsed as a Uri and given to Glide for loading
                        // into the cell.
                        Glide
                            .with(context)
                            .load(Uri.parse(item.path))
                            .into(holder.imageView)
                    }

                    // Recycled holders must be reset both ways, so the text is set to the check
                    // symbol or cleared on every bind.
                    holder.indicatorButton.isSelected = item.isSelected
                    if (item.isSelected) {
                        holder.indicatorButton.setText(R.string.check_symbol)
                    } else {
                        holder.indicatorButton.text = ""
                    }
                }
            }
        }
