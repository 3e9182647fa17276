package samples.remoting;

/** Plays the remoting gateway's part: creates the catalog and prints what its jobs return. */
public class CatalogExample {
    public static void main(String[] args) {
        RemoteCatalog catalog = new RemoteCatalog();
        System.out.println(catalog.getCategories());
        System.out.println(catalog.getCategories());
        for (String id : args) {
            System.out.println(catalog.getProductsByCategory(Integer.parseInt(id)));
        }
    }
}
