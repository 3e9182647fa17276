/*
 * Checks RemoteCatalog against a database reached through the JNDI name "sports": each test starts
 * from rows reset by rows(). The tests expect categories to be read once and kept per catalog
 * instance, except after a failed read. They expect products to be queried again on every call.
 */
package samples.remoting;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;

public class RemoteCatalogTest {

    private final RemoteCatalog catalog = new RemoteCatalog();

    /**
     * Runs one statement on a new connection, which try-with-resources closes afterwards.
     */
    private static void sql(String statement) throws Exception {
        try (Connection conn = ((DataSource) new InitialContext().lookup("sports")).getConnection()) {
            conn.createStatement().execute(statement);
        }
    }

    /**
     * Leaves category 1 and two products; Racket points at category 2, which has no row yet, so
     * category 1 matches only Football.
     */
    @Before
    public void rows() throws Exception {
        sql("DELETE FROM Product");
        sql("DELETE FROM Category");
        sql("INSERT INTO Category VALUES (1, 'Balls', 'balls.png')");
        sql("INSERT INTO Product VALUES (10, 'Football', 'Leather', 1, 'f.png', 19.99), "
                + "(20, 'Racket', 'Carbon', 2, 'r.png', 89.00)");
    }

    @Test
    public void categoriesAreReadOnceAndKept() throws Exception {
        List categories = catalog.getCategories();
        assertEquals(List.of(Map.of("categoryId", 1, "name", "Balls", "image", "balls.png")), categories);
        sql("INSERT INTO Category VALUES (2, 'Rackets', 'rackets.png')");
        assertSame(categories, catalog.getCategories());
        assertEquals(1, categories.size());

        // A new instance is used because the first one already holds its kept list.
        RemoteCatalog afterFailure = new RemoteCatalog();
        // Renaming the column makes the category read fail; finally restores it even if the
        // assertion fails.
        sql("ALTER TABLE Category ALTER COLUMN image RENAME TO picture");
        try {
            assertTrue(afterFailure.getCategories().isEmpty());
        } finally {
            sql("ALTER TABLE Category ALTER COLUMN picture RENAME TO image");
        }
        // The empty result after the failure was not kept, so this call sees both categories.
        assertEquals(2, afterFailure.getCategories().size());
    }

    @Test
    public void productsAreQueriedFreshForTheGivenCategory() throws Exception {
        List<Map> products = catalog.getProductsByCategory(1);
        assertEquals(1, products.size());
        assertEquals(10, products.get(0).get("productId"));
        assertEquals("Football", products.get(0).get("name"));
        assertEquals(1, products.get(0).get("categoryId"));
        sql("INSERT INTO Product VALUES (11, 'Volleyball', 'Rubber', 1, 'v.png', 9.50)");
        assertEquals(2, catalog.getProductsByCategory(1).size());
        // Category 3 has no products, so an empty list is expected rather than an error.
        assertTrue(catalog.getProductsByCategory(3).isEmpty());
    }
}
