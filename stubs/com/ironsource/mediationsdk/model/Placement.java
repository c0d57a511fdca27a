package com.ironsource.mediationsdk.model;

/**
 * Stand-in for the IronSource mediation SDK: a placement id with its reward amount, for this
 * plug-in's tests and example. Not the real SDK.
 */
public class Placement
{
    private final String m_placement_id;
    private final int m_reward_amount;

    public Placement(String placement_id, int reward_amount)
    {
        m_placement_id = placement_id;
        m_reward_amount = reward_amount;
    }

    public String getPlacementId()
    {
        return m_placement_id;
    }

    public int getRewardAmount()
    {
        return m_reward_amount;
    }
}
