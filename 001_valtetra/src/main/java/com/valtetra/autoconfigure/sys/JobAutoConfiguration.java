/*
 * Registers a default JobServiceExtend bean when a MyBatisFactoryBean bean exists and job.enabled
 * is true or unset, and offers a static helper that applies an alternating two-key character XOR
 * starting from the end of a string.
 */
package com.valtetra.autoconfigure.sys;

import com.valtetra.common.mybatis.MyBatisFactoryBean;
import com.valtetra.modules.job.service.JobServiceExtend;
import com.valtetra.modules.job.service.support.JobServiceExtendSupport;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * Because matchIfMissing is true, the configuration is on by default and is switched off only by
 * setting job.enabled to something other than true.
 */
@AutoConfiguration
@ConditionalOnBean(MyBatisFactoryBean.class)
@ConditionalOnProperty(name = "job.enabled", havingValue = "true", matchIfMissing = true)
public class JobAutoConfiguration {

	/**
	 * ConditionalOnMissingBean lets an application supply its own JobServiceExtend, in which case
	 * this default is skipped.
	 */
	@Bean
	@ConditionalOnMissingBean
	public JobServiceExtend jobServiceExtend() {
		return new JobServiceExtendSupport();
	}

    /**
     * Decodes a string by XOR-ing its characters from the end with two alternating keys.
     */
    public static String true_(Object value) {

        // A non-String argument fails with ClassCastException, and null fails at the length call.
        String text = (String)value;

        char[] chars = new char[text.length()];
        int index = text.length() - 1;

        // Shifts bind tighter than XOR, so evenKey is (4<<4)^(5<<1) = 64^10 = 74 and oddKey is
        // (6<<3)^3 = 48^3 = 51.
        int evenKey = 4 << 4 ^ 5 << 1;

        int oddKey = (3 ^ 5) << 3 ^ 3;

        // Characters are handled from the end in pairs, odd key then even key, so a length-3
        // string uses oddKey at 2, evenKey at 1 and oddKey at 0; applying it twice returns the
        // input.
        while(index >= 0) {
            int position = index--;
            chars[position] = (char)(text.charAt(position) ^ oddKey);
            if (index < 0) {
                break;
            }

            int nextPosition = index--;
            chars[nextPosition] = (char)(text.charAt(nextPosition) ^ evenKey);
        }

        text = new String(chars);
        return text;
    }
}
