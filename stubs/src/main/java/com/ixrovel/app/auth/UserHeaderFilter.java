/*
 * 登录认证替身（stub）：代替大系统中的登录模块，本项目不含真正的认证。
 * 从请求头 X-User-Id 取当前用户，仅在本次请求内交给 Flowable（发起人、审批意见作者），请求结束即清除。
 */
package com.ixrovel.app.auth;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.flowable.common.engine.impl.identity.Authentication;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class UserHeaderFilter extends OncePerRequestFilter {

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        Authentication.setAuthenticatedUserId(request.getHeader("X-User-Id"));
        try {
            chain.doFilter(request, response);
        } finally {
            Authentication.setAuthenticatedUserId(null);
        }
    }
}
