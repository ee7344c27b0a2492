/*
 * Checks what mobilechart hands its WebView page. Each test places a chart on a colortestscreen,
 * reports the page load as successful, then changes mode, labels, datasets or colours and parses
 * the chart configuration out of the last JavaScript the chart evaluated. Every change is expected
 * to produce a new script, so lastConfig shows the latest state; idle runs queued main-thread work
 * first. Colours arrive as #RRGGBB or rgba text, and dark mode is set through UiModeManager and
 * then announced to the chart with appearanceChanged.
 */
package com.privora.android

import android.app.UiModeManager
import android.content.Context
import android.os.Looper
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MobilechartTest {

    private fun setDarkMode(dark: Boolean) {
        val ui = mobileapplication.appContext().getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        ui.nightMode = if (dark) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO
    }

    /**
     * Drains the main looper so any work queued on the main thread has run before an assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A chart on a running screen whose page has loaded, as the WebView reports it. */
    private fun chartOnScreen(): mobilechart {
        // Each chart test starts in light mode.
        setDarkMode(false)
        val screen = Robolectric.buildActivity(colortestscreen::class.java).setup().get()
        val chart = mobilechart()
        // The page load the chart starts reports success to the chart's WebViewClient.
        shadowOf(chart).performSuccessfulPageLoadClientCallbacks()
        screen.addcontrol(chart)
        idle()
        return chart
    }

    /** The chart configuration in the last script the chart handed its page. */
    private fun lastConfig(chart: mobilechart): JSONObject {
        idle()
        val js = shadowOf(chart).lastEvaluatedJavascript
        // Takes the text after "const config = " and lets JSONTokener read one JSON value, so
        // script text after the object's closing brace is ignored. If the marker is missing,
        // substringAfter returns the whole script and the parse or the cast fails.
        return JSONTokener(js.substringAfter("const config = ")).nextValue() as JSONObject
    }

    @Test
    fun lineModeHandsThePageTheLinearDatasetWithItsColoursAndStyle() {
        val chart = chartOnScreen()
        // The page holds Chart.js itself and reaches the chart as AndroidChart.
        assertTrue(shadowOf(chart).lastLoadDataWithBaseURL.data.contains("Chart.js v4.5.1"))
        // The chart object itself is registered as the page's JavaScript interface, so page
        // scripts call its methods directly.
        assertSame(chart, shadowOf(chart).getJavascriptInterface("AndroidChart"))

        chart.mode = mobilechart.modes.line
        chart.addlabels("Jan".invoke(), "Feb".invoke(), "Mar".invoke())
        // Arguments: label, a colour group that is orange in light mode and blue in dark mode, a
        // flag set true here (the filled background below), then the values 1, 2.5 and 4.
        val sales = chartlineardataset("Sales".invoke(), colorgroup(Int.orange, Int.blue), true, 1.invoke(), 2.5.invoke(), 4.invoke())
        sales.style.endpoint = chartlinearstyle.endpoints.star
        sales.style.line = chartlinearstyle.linetypes.dashed
        sales.suffix = "%".invoke()
        chart.adddataset(sales)

        val config = lastConfig(chart)
        assertEquals("line", config.getString("type"))
        // Labels reach the page in the order they were added.
        assertEquals("[\"Jan\",\"Feb\",\"Mar\"]", config.getJSONObject("data").getJSONArray("labels").toString())
        val ds = config.getJSONObject("data").getJSONArray("datasets").getJSONObject(0)
        assertEquals("Sales", ds.getString("label"))
        // Whole numbers print without a decimal point and 2.5 keeps its fraction.
        assertEquals("[1,2.5,4]", ds.getJSONArray("data").toString())
        // The light half of the group, orange, written as uppercase #RRGGBB.
        assertEquals("#FF8000", ds.getString("borderColor"))
        // Filled with the data colour at the default transparency of 50 percent.
        assertEquals("rgba(255, 128, 0, 0.50)", ds.getString("backgroundColor"))
        assertEquals("star", ds.getString("pointStyle"))
        // The dashed line type is expected as a borderDash pattern of 2.5 on and 2.5 off.
        assertEquals("[2.5,2.5]", ds.getJSONArray("borderDash").toString())
        // The suffix passes through as an extra key on the dataset.
        assertEquals("%", ds.getString("suffix"))
        // With no text colour set, the y-axis ticks are black in light mode.
        assertEquals("#000000", config.getJSONObject("options").getJSONObject("scales").getJSONObject("y").getJSONObject("ticks").getString("color"))

        // A change of appearance draws the chart again in the dark colours of its groups.
        setDarkMode(true)
        // Called directly, as a change of appearance would trigger it; true matches the dark mode
        // set just above.
        chart.appearanceChanged(true)
        val dark = lastConfig(chart).getJSONObject("data").getJSONArray("datasets").getJSONObject(0)
        // The dark half of colorgroup(orange, blue) is blue.
        assertEquals("#0000FF", dark.getString("borderColor"))
    }

    @Test
    fun aColourSetToNilKeepsTheChartDrawing() {
        val chart = chartOnScreen()
        // A single-colour group, a false flag and one value, enough for the chart to produce a
        // configuration.
        chart.adddataset(chartlineardataset("Sales".invoke(), colorgroup(Int.orange), false, 1.invoke()))
        chart.title = "Sales".invoke()
        // Setting both colours to nil must not stop the configuration being produced; the expected
        // output falls back to black.
        chart.textcolor = null
        chart.titlecolor = null
        val options = lastConfig(chart).getJSONObject("options")
        assertEquals("#000000", options.getJSONObject("scales").getJSONObject("y").getJSONObject("ticks").getString("color"))
        // The title set above appears under plugins.title with the same black fallback.
        assertEquals("#000000", options.getJSONObject("plugins").getJSONObject("title").getString("color"))
    }

    @Test
    fun aPressedPointReportsTheDatasetShownAtThatIndex() {
        // Bar mode leaves out the scatter dataset and the hidden one, so index 0 from the page
        // must be mapped past both of them to reach shown.
        val chart = chartOnScreen()
        chart.mode = mobilechart.modes.bar
        val hidden = chartlineardataset("Hidden".invoke(), colorgroup(Int.blue), false, 1.invoke())
        hidden.isvisible = false
        val shown = chartlineardataset("Shown".invoke(), colorgroup(Int.orange), false, 2.invoke())
        chart.adddataset(chartscatterdataset("Points".invoke(), colorgroup(Int.blue), false, chartscatterdatapoint(1.invoke(), 2.invoke(), 3.invoke())))
        chart.adddataset(hidden)
        chart.adddataset(shown)
        var pressed: chartdataset? = null
        // The hook receives the chart, the dataset and a third value this test ignores.
        chart.hook_pressed { _, ds, _ -> pressed = ds }
        // Calls the method the page reaches through the AndroidChart interface, with both indexes
        // 0.
        chart.onDataPointClicked(0, 0)
        // Idle before checking, in case the event is raised on a later main-thread turn.
        idle()
        assertSame(shown, pressed)
    }

    @Test
    fun scatterModeHandsThePageThePointsAndBubbleModeAddsTheirRadius() {
        val chart = chartOnScreen()
        chart.mode = mobilechart.modes.scatter
        // Each point carries three values; the bubble assertion below shows the third is the
        // radius.
        val points = chartscatterdataset("Points".invoke(), colorgroup(Int.blue), false,
            chartscatterdatapoint(1.invoke(), 2.invoke(), 3.invoke()), chartscatterdatapoint(4.invoke(), 5.invoke(), 6.invoke()))
        // With line type none the dataset is expected to report showLine false.
        points.style.line = chartlinearstyle.linetypes.none
        chart.adddataset(points)

        var config = lastConfig(chart)
        assertEquals("scatter", config.getString("type"))
        var ds = config.getJSONObject("data").getJSONArray("datasets").getJSONObject(0)
        assertEquals("Points", ds.getString("label"))
        // Scatter mode sends only x and y; each point's third value is left out.
        assertEquals("[{\"x\":1,\"y\":2},{\"x\":4,\"y\":5}]", ds.getJSONArray("data").toString())
        assertEquals("#0000FF", ds.getString("borderColor"))
        // With the flag false the background is fully transparent.
        assertEquals("rgba(0, 0, 0, 0)", ds.getString("backgroundColor"))
        // No endpoint style was set, and circle is what the page receives.
        assertEquals("circle", ds.getString("pointStyle"))
        assertFalse(ds.getBoolean("showLine"))

        // Changing only the mode, without adding the dataset again, must produce a new script.
        chart.mode = mobilechart.modes.bubble
        config = lastConfig(chart)
        assertEquals("bubble", config.getString("type"))
        ds = config.getJSONObject("data").getJSONArray("datasets").getJSONObject(0)
        // Bubble mode adds the third value of each point as r.
        assertEquals("[{\"x\":1,\"y\":2,\"r\":3},{\"x\":4,\"y\":5,\"r\":6}]", ds.getJSONArray("data").toString())
    }

    @Test
    fun modeWithoutMatchingDatasetsGivesAnEmptyChart() {
        val chart = chartOnScreen()
        chart.mode = mobilechart.modes.bar
        chart.addlabel("Q1".invoke())
        // A scatter dataset does not fit bar mode, so it is dropped while the label still goes
        // through.
        chart.adddataset(chartscatterdataset("Points".invoke(), colorgroup(Int.blue), false, chartscatterdatapoint(1.invoke(), 2.invoke(), 3.invoke())))

        val config = lastConfig(chart)
        assertEquals("bar", config.getString("type"))
        assertEquals("[\"Q1\"]", config.getJSONObject("data").getJSONArray("labels").toString())
        // The result is an empty datasets array, not an error.
        assertEquals(0, config.getJSONObject("data").getJSONArray("datasets").length())
    }
}
