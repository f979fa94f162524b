package unnamed;

public enum NoAdsEntitlement {
    /**
     * Uses the same sku string as DarkModeEntitlement.DarkMode, so that sku resolves in both
     * enums.
     */
    NOADS("com.amazon.sample.iap.entitlement.game_mode_dark","US");

    /**
     * Returns the Entitlement corresponding to the provided sku and marketplace combination.
     * @param sku the sku to search the enum values for
     * @param marketplace the marketplace to search the enum values for
     * @return the Entitlement corresponding to the provided sku and marketplace
     */
    public static NoAdsEntitlement fromSkuAndMarketplace(final String sku, final String marketplace) {
        
        // The sku match is exact and case-sensitive, and a null sku never matches. A null
        // marketplace matches any marketplace; otherwise the comparison ignores case. Returns null
        // when nothing matches.
        if (NOADS.getSku().equals(sku)
                && (marketplace == null ||  NOADS.getMarketplace()
                .equalsIgnoreCase(marketplace))) {
            return NOADS;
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
    private NoAdsEntitlement(final String sku, final String marketplace) {
        this.sku = sku;
        this.marketplace = marketplace;
    }
}
