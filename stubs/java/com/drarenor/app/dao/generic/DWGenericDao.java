/* Stand-in for the host framework's class (stubs/); not part of the starter. */
package com.drarenor.app.dao.generic;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Parameterised SQL on the application's database.
 */
public class DWGenericDao {

    private final JdbcTemplate jdbcTemplate;

    public DWGenericDao(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * @return the number of rows changed
     */
    public int update(String sql, Object... args) {
        return jdbcTemplate.update(sql, args);
    }

    public <T> List<T> select(Class<T> type, String sql, Object... args) {
        return jdbcTemplate.query(sql, new BeanPropertyRowMapper<>(type), args);
    }

    public List<Map<String, Object>> select(String sql, Object... args) {
        return jdbcTemplate.queryForList(sql, args);
    }
}
