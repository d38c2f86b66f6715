// Stand-in for the Pendo analytics SDK (PLAN.md, stand-in 7): the element identification data
// that src/main/java/sdk/pendo/io/compose/ComposeSemanticsScanner.kt builds for a tagged
// composable (setJetPackComposeModifierAndText, createRetroElementTexts, toJSON).
package sdk.pendo.io.events

import org.json.JSONArray
import org.json.JSONObject

class IdentificationData {
    private var composeModifierText: String? = null

    /** The value of the composable's pendoTagKey, which is both its identifier and its text. */
    fun setJetPackComposeModifierAndText(text: String?) {
        composeModifierText = text
    }

    /** The element's texts: the tag value when it is not empty. */
    fun createRetroElementTexts(): JSONArray {
        val texts = JSONArray()
        composeModifierText?.takeIf { it.isNotEmpty() }?.let { texts.put(it) }
        return texts
    }

    fun toJSON(): JSONObject {
        val json = JSONObject()
        composeModifierText?.let {
            json.put("jetpackComposeModifier", it)
            json.put("text", it)
        }
        return json
    }
}
