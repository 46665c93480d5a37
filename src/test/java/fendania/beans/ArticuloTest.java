/*
 * Sorts one list of Articulo objects in place three times, switching each item's setOr key between
 * sorts, and checks the order after each sort.
 */
package fendania.beans;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticuloTest {

    // Each key gives another order, and each order differs from the case-sensitive one.
    @Test
    public void ordenaPorSuClaveSinMayusculas() {
        Articulo a = new Articulo("B2", 1, "alfa", "Zeta", "", "N", "", false, "Descripcion", 0);
        Articulo b = new Articulo("a1", 1, "Charlie", "mu", "", "N", "", false, "Descripcion", 0);
        Articulo c = new Articulo("c3", 1, "Bravo", "Alef", "", "N", "", false, "Descripcion", 0);
        List<Articulo> l = new ArrayList<>(Arrays.asList(a, b, c));
        Collections.sort(l);
        // The default order expects alfa, Bravo, Charlie from the third argument, where a
        // case-sensitive sort would put alfa last.
        assertEquals(Arrays.asList(a, c, b), l);
        for (Articulo x : l) x.setOr("codigo");
        Collections.sort(l);
        // Codes a1, B2, c3 ignore case; a case-sensitive sort would put B2 first.
        assertEquals(Arrays.asList(b, a, c), l);
        for (Articulo x : l) x.setOr("Familia");
        Collections.sort(l);
        // Alef, mu, Zeta from the fourth argument, where a case-sensitive sort would put Zeta
        // before mu.
        assertEquals(Arrays.asList(c, b, a), l);
    }
}
