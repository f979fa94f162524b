package unnamed;

public enum DarkModeEntitlement {
    DarkMode("com.amazon.sample.iap.entitlement.game_mode_dark","US");

    /**
     * Returns the Entitlement corresponding to the provided sku and marketplace combination.
     * @param sku the sku to search the enum values for
     * @param marketplace the marketplace to search the enum values for
     * @return the Entitlement corresponding to the provided sku and marketplace
     */
    public static DarkModeEntitlement fromSkuAndMarketplace(final String sku, final String marketplace) {
        
        // The sku match is exact and case-sensitive, and a null sku never matches. A null
        // marketplace matches any marketplace; otherwise "us" matches "US". Returns null when
        // nothing matches.
        if (DarkMode.getSku().equals(sku)
                && (marketplace == null ||  DarkMode.getMarketplace()
                .equalsIgnoreCase(marketplace))) {
            return DarkMode;
        }
        return null;
    }
    
    private final String sku;
    private final String marketplace; 

    /**
     * Returns the sku of the Entitlement.
     * @return the sku of the Entitlement.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Returns the marketplace of the Entitlement.
     * @return the marketplace of the Entitlement
     */
    public String getMarketplace() { return marketplace; }

    /**
     * Both values are fixed by the single enum constant and never change.
     */
    private DarkModeEntitlement(final String sku, final String marketplace) {
        this.sku = sku;
        this.marketplace = marketplace;
    }
}
