/*
 * Checks that the shared ParamsBuilder gives an empty map for null and, for a given map, an equal
 * map that is not the one passed in.
 */
package lanlevan.audio.mp3.equalizer.bassbooster.musicplayer.tool.api;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ParamsBuilderTest {

    @Test
    public void buildsTheGivenParametersAndNoneForNull() {
        assertTrue(ParamsBuilder.getInstance().build(null).isEmpty());

        Map<String, String> given = new HashMap<>();
        given.put("search", "paper+moon");
        Map<String, String> params = ParamsBuilder.getInstance().build(given);
        assertEquals(Collections.singletonMap("search", "paper+moon"), params);
        // a new map each time: a later request does not see an earlier one's parameters
        params.put("page", "2");
        // The page entry added to the result leaves the caller's map at one entry, and the next
        // null build is still empty, so no build shares state with another.
        assertEquals(1, given.size());
        assertTrue(ParamsBuilder.getInstance().build(null).isEmpty());
    }
}
