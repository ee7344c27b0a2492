package com.privora.android

/**
 * Marks a declaration that only the runtime's own classes (its friends) are meant to reach.
 */
annotation class KotlinAccessFriendsOnly
