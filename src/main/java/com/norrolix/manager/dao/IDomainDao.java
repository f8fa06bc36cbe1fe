/*
 * Declares domain lookup by schema or by a filtered, paged search. Create and drop each come with
 * a matching build method.
 */
package com.norrolix.manager.dao;

import com.norrolix.manager.model.Domain;
import com.norrolix.manager.model.OrderByObject;
import com.norrolix.manager.model.Schema;

import java.util.List;

public interface IDomainDao
{
    List<Domain> getDomains(Schema schema);

    List<Domain> getDomains(String name, boolean fuzzy, boolean caseSensitive, String user, boolean fuzzyUser, boolean caseSensitiveUser, long startRow,
            long rowCount, OrderByObject order);

    /**
     * Takes the same name and user filters as the paged getDomains, but no start row, row count or
     * order.
     */
    long getDomainsCount(String name, boolean fuzzy, boolean caseSensitive, String user, boolean fuzzyUser, boolean caseSensitiveUser);

    void createDomain(Domain domain);

    String buildDomainCreateDDL(Domain domain);

    void dropDomain(Domain domain, boolean cascade);

    String buildDomainDropDDL(Domain domain, boolean cascade);
}
