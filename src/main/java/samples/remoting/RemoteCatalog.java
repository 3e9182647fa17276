/*
 * Reads catalog categories and products from the database found under the JNDI name "sports" and
 * turns each row into a HashMap keyed by column name. Categories are loaded once per instance and
 * kept in a field, so later calls return the same list. Products are queried fresh on every call,
 * filtered by category id. Each method opens its own connection and closes the result set,
 * statement and connection in finally. On an exception it prints the error and returns whatever
 * rows it had collected.
 */
package samples.remoting;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class RemoteCatalog implements Serializable {
    
    /**
     * Null until a getCategories call reads all categories; after that it holds the list of category
     * maps that every later caller receives.
     */
    private List categoryArray;
    
    public List getCategories() {
        System.out.println(">>>>> in getCategories() <<<<<<");
        if (categoryArray != null) {
            // Cache categories
            System.out.println(">>>>> using categoryArray already in memory! <<<<<<");
            return categoryArray;
        }
        // Kept in the field only once every row is read, so a failed query is tried again next call.
        List categories = new ArrayList();
        String categoryQuery = "SELECT categoryId, name, image FROM Category";
        Connection conn = null;
        Statement stmt = null; 
        ResultSet rsc = null; 
        try { 
            conn = ((DataSource) new InitialContext().lookup("sports")).getConnection();
            stmt = conn.createStatement(); 
            rsc = stmt.executeQuery(categoryQuery); 
            // Each row becomes a map with keys categoryId, name and image, holding the column
            // values as the driver returns them.
            while (rsc.next()) {
                Map category = new HashMap();
                category.put("categoryId", rsc.getObject("categoryId"));
                category.put("name", rsc.getObject("name"));
                category.put("image", rsc.getObject("image"));
                categories.add(category);
            }  
            categoryArray = categories;
        }  
        catch (Exception e) { 
            System.out.println(e);
        }  
        finally {
            // Releases resources in reverse order of opening; a null marks a step that was never
            // reached.
            try {
                if (rsc != null) rsc.close();
                if (stmt != null) stmt.close();
                if (conn != null) conn.close(); 
            } 
            catch (Exception ignore) {}
        }
        return categories;
    }
    
    /**
     * Builds a new list on each call, which is empty if no product has the given category id or
     * the query fails.
     */
    public List getProductsByCategory(int categoryId) { 
        System.out.println(">>>>> in getProductsByCategory() <<<<<<");
        List productsArray = new ArrayList();
        String productQuery = 
            "SELECT productId, name, description, categoryId, image, price FROM Product WHERE categoryId = ?";
        Connection conn = null;
        PreparedStatement pstmt = null;  
        ResultSet rsp = null;  
        try { 
            conn = ((DataSource) new InitialContext().lookup("sports")).getConnection();   
            pstmt = conn.prepareStatement(productQuery); 
            // Binds categoryId as the only parameter, so passing 3 returns the rows where
            // categoryId = 3.
            pstmt.setInt(1, categoryId); 
            rsp = pstmt.executeQuery(); 
            while (rsp.next()) {
                Map product = new HashMap();
                product.put("productId", rsp.getObject("productId"));
                product.put("name", rsp.getObject("name"));
                product.put("description", rsp.getObject("description"));
                product.put("categoryId", rsp.getObject("categoryId"));
                product.put("image", rsp.getObject("image"));
                product.put("price", rsp.getObject("price"));
                productsArray.add(product);
            }
        }  
        catch (Exception e) { 
            System.out.println(e);
        }  
        finally {
            try {
                if (rsp != null) rsp.close();
                if (pstmt != null) pstmt.close();
                if (conn != null) conn.close(); 
            } 
            catch (Exception ignore) {}
        }
        return productsArray;
    }
}
