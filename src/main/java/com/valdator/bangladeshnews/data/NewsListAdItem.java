/*
 * Subclass of NewsItem with no members of its own, so it differs from NewsItem only by its runtime
 * type.
 */
package com.valdator.bangladeshnews.data;

import com.valdator.bangladeshnews.database.dao.NewsItem;

public class NewsListAdItem extends NewsItem
{

}
