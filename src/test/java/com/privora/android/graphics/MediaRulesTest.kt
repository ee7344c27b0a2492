/*
 * Checks the rules of sound, the movie player and the image viewer through what Robolectric's
 * media shadows record: a MediaPlayer's left and right volumes, its state and data source, and the
 * positions a movie player reports. The media helper writes a 16-byte file and registers it with
 * ShadowMediaPlayer as 4000 ms long so players can prepare it. Negative rates are expected to
 * throw outofboundsexception, and null files or modes nilobjectexception.
 */
package com.privora.android

import android.media.MediaPlayer
import android.net.Uri
import com.privora.android.example.examplescreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource

/** Rules and error paths of sound, the movie player and the image viewer. */
@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
	private fun file(name: String): folderitem = specialfolder.documents!!.child(xojostring(name))!!

	/**
	 * Registers the new file's URI with a 4000 ms duration and no preparation delay.
	 */
	private fun media(name: String): folderitem {
		val f = file(name)
		f.File().writeBytes(ByteArray(16))
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mobileapplication.appContext(), Uri.fromFile(f.File())), ShadowMediaPlayer.MediaInfo(4000, 0))
		return f
	}

	@Test
	fun soundPanTakesVolumeOffTheOtherChannel() {
		Robolectric.buildActivity(examplescreen::class.java).setup()
		val players = ArrayList<ShadowMediaPlayer>()
		// The create listener keeps the shadow of every MediaPlayer made from here on, so the test
		// can count them and read their volumes.
		ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
		val s = sound.open(media("ping.mp3"))
		s.volume = 50()
		// At volume 50 a pan of -30 keeps the left at 0.5 and takes 30% off the right: 0.5 × 0.7 =
		// 0.35.
		s.pan = -(30())
		assertEquals(1, players.size)
		val shadow = players[0]
		assertEquals(0.5f, shadow.leftVolume, 1e-6f)
		assertEquals(0.35f, shadow.rightVolume, 1e-6f)
		// A pan of 40 does the reverse: left 0.5 × 0.6 = 0.3 and right stays 0.5.
		s.pan = 40()
		assertEquals(0.3f, shadow.leftVolume, 1e-6f)
		assertEquals(0.5f, shadow.rightVolume, 1e-6f)
		// A clone plays the same file from a player of its own.
		s.play()
		s.cloneSound()
		// The original player is playing while the clone's player is only prepared.
		assertEquals(listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PREPARED), players.map { it.state })
		assertEquals(shadow.dataSource, players[1].dataSource)

		assertThrows(outofboundsexception::class.java) { s.rate = -(1()) }
		assertThrows(nilobjectexception::class.java) { sound.open(null) }
		// A file that does not exist is reported as unsupported.
		assertThrows(unsupportedoperationexception::class.java) { sound.open(file("missing.mp3")) }
	}

	@Test
	fun moviePlayerHandsVolumeToThePreparedPlayerAndReportsPosition() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val player = mobilemovieplayer()
		screen.addcontrol(player)
		val positions = ArrayList<Int>()
		// Records each reported position as a whole number.
		player.hook_positionchanged { positions.add(it.position.toInt()) }
		player.loadfile(media("clip.mp4"))
		val shadow: ShadowVideoView = shadowOf(player)
		val mp = MediaPlayer()
		// Calls the prepared listener the player set on its VideoView, passing a MediaPlayer whose
		// volumes the test then reads.
		shadow.onPreparedListener.onPrepared(mp)
		// The 0-100 volume maps logarithmically: 90 gives half volume.
		player.volume = 90()
		assertEquals(0.5f, shadowOf(mp).leftVolume, 1e-6f)
		player.position = 2.5.invoke()
		player.gotostart()
		// Setting position 2.5 reports 2 through toInt, and gotostart reports 0, so both fire the
		// hook.
		assertEquals(listOf(2, 0), positions)
		assertThrows(outofboundsexception::class.java) { player.rate = -(1()) }
		assertThrows(nilobjectexception::class.java) { player.loadfile(null) }
	}

	@Test
	fun moviePlayerVolumeSetBeforeLoadingReachesThePlayer() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val player = mobilemovieplayer()
		screen.addcontrol(player)
		// The volume is set before any file is loaded, yet after preparation it reaches both
		// channels.
		player.volume = 90()
		player.loadfile(media("quiet.mp4"))
		val mp = MediaPlayer()
		shadowOf(player).onPreparedListener.onPrepared(mp)
		assertEquals(0.5f, shadowOf(mp).leftVolume, 1e-6f)
		assertEquals(0.5f, shadowOf(mp).rightVolume, 1e-6f)
	}

	@Test
	fun imageViewerKeepsItsModeWhenGivenNil() {
		val screen = Robolectric.buildActivity(examplescreen::class.java).setup().get()
		val viewer = mobileimageviewer()
		screen.addcontrol(viewer)
		viewer.displaymode = mobileimageviewer.displaymodes.scaleaspectfit
		// A null mode throws, and the earlier scaleaspectfit stays, still shown as FIT_CENTER.
		assertThrows(nilobjectexception::class.java) { viewer.displaymode = null }
		assertEquals(mobileimageviewer.displaymodes.scaleaspectfit, viewer.displaymode)
		assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, viewer.scaleType)
		// A null image clears the drawable rather than throwing.
		viewer.image = null
		assertEquals(null, viewer.drawable)
	}
}
