/*
 * Holds the alias, id, platform object and cache-next flag for one incentivized placement. The
 * strings start empty and the platform object starts null. Only the alias and the cache flag have
 * public setters; the id and m_incentivized can be assigned only through the protected fields.
 */
package com.drarotra;

public class IncentivizedPlacementInfo {

    protected String m_placement_alias = "";
    protected String m_placement_id = "";
    protected PlatformIncentivized m_incentivized = null;
    protected boolean m_cache_next_placement = false;

    public boolean get_cache_next()
    {
        return m_cache_next_placement;
    }

    public String get_placement_alias()
    {
        return m_placement_alias;
    }

    public String get_placement_id()
    {
        return m_placement_id;
    }

    public PlatformIncentivized get_platform_incentivized()
    {
        return m_incentivized;
    }

    public void set_placement_alias(String placement_alias) {
        this.m_placement_alias = placement_alias;
    }

    public void set_placement_cache_next(boolean cache_next_placement) {
        this.m_cache_next_placement = cache_next_placement;
    }
}
