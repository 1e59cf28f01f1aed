package com.syrerio.twg.log;

/**
 * Base bundle of the auditing texts (the family data/audit.properties names):
 * the English texts, for every locale without a bundle of its own.
 */
public class TWGAuditingResourceBundle extends TWGAuditingResourceBundle_en
{
}
