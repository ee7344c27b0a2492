/*
 * Holds the app's standard folders, built once from the application context when the object is
 * first used. Each folder is offered both as a function and as a property, and both return the
 * same folderitem reference that init assigned.
 */
package com.privora.android

object specialfolder {

    private val applicationsupportFolder: folderitem?
    private val applicationsupportCopy: folderitem?

    private val documentsFolder: folderitem?
    private val documentsCopy: folderitem?

    private val cachesFolder: folderitem?
    private val cachesCopy: folderitem?

    private val temporaryFolder: folderitem?
    private val temporaryCopy: folderitem?

    private val resourcesFolder: folderitem?
    private val resourcesCopy: folderitem?

    private val externalstorageFolder: folderitem?
    private val externalstorageCopy: folderitem?

    init {
        // Application support and documents both map to filesDir, and caches and temporary both
        // map to cacheDir, so each pair names the same directory.
        applicationsupportFolder = folderitem(mobileapplication.appContext().filesDir)
        applicationsupportCopy = applicationsupportFolder
        documentsFolder = folderitem(mobileapplication.appContext().filesDir)
        documentsCopy = documentsFolder
        cachesFolder = folderitem(mobileapplication.appContext().cacheDir)
        cachesCopy = cachesFolder
        temporaryFolder = folderitem(mobileapplication.appContext().cacheDir)
        temporaryCopy = temporaryFolder
        // Resources is the child named resources under documents; init does not check that it
        // exists.
        resourcesFolder = documentsFolder!!.child(invoke("resources"))
        resourcesCopy = resourcesFolder
        // getExternalFilesDir(null) returns null when shared storage is unavailable, which leaves
        // this folder null.
        externalstorageFolder = if (mobileapplication.appContext().getExternalFilesDir(null) != null) {
            folderitem(mobileapplication.appContext().getExternalFilesDir(null)!!)
        } else {
            null
        }
        externalstorageCopy = externalstorageFolder
    }

    fun applicationsupport(): folderitem? {
        return applicationsupportFolder
    }

    val applicationsupport: folderitem?
        get() = applicationsupportCopy

    fun documents(): folderitem? {
        return documentsFolder
    }

    val documents: folderitem?
        get() = documentsCopy

    fun caches(): folderitem? {
        return cachesFolder
    }

    val caches: folderitem?
        get() = cachesCopy

    fun temporary(): folderitem? {
        return temporaryFolder
    }

    val temporary: folderitem?
        get() = temporaryCopy

    fun resources(): folderitem? {
        return resourcesFolder
    }

    val resources: folderitem?
        get() = resourcesCopy

    fun resource(name: xojostring): folderitem? {
        // Throws invalidargumentexception when the resources folder or the named child is absent;
        // on success the child is looked up again for the return value.
        if (resourcesFolder == null || !resourcesFolder.exists) {
            throw invalidargumentexception()
        }
        val f = resourcesFolder.child(name)
        if (f == null || !f.exists) {
            throw invalidargumentexception()
        }
        return resourcesFolder.child(name)
    }

    fun externalstorage(): folderitem? {
        return externalstorageFolder
    }

    val externalstorage: folderitem?
        get() = externalstorageCopy
}
